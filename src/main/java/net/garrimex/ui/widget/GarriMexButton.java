/*
 * Draws a rounded button whose background and label colors are rebuilt from stored style fields
 * whenever a setter or a template event asks. Each look uses two layers: the LinearLayout's own
 * background draws the resting shape, and the inner TextView's background draws the clickable
 * state. For that reason every redraw sets both layers with the same corner radius. Style setters
 * first store their inputs, then redraw, so onTemplateReady can later rebuild the same look while
 * re-reading the configured text scale and default fill color. Template events arrive through the
 * default EventBus only while the view is attached to a window.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.garrimex.common.CommonConfig;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.garrimex.data.event.TemplateReadyEvent;
import net.garrimex.utils.Styles;

/**
 * A LinearLayout wrapping one TextView at child 0. Every setter reaches it through getChildAt(0)
 * and silently does nothing if that child is not a TextView. Three looks exist: the default fill,
 * the outline chrome and the contact-us chrome. onTemplateReady keeps a not-ready button's look,
 * else restores them in that priority: contact-us, then outline, then default.
 */
public class GarriMexButton extends LinearLayout {

    /**
     * Set by applyContactUsChrome and cleared by clearContactUsChrome. While it is true,
     * onTemplateReady redraws through redrawChrome, using the explicit* fields below.
     */
    private boolean contactUsStyled;
    /**
     * Null means the default fill color is used. When a gradient is set, this value only chooses
     * the tint of the pressed overlay.
     */
    private Integer explicitFillColor;
    private Integer explicitTextColor;
    private GradientDrawable explicitGradient;
    /**
     * Corner radius in dp, shared by every look. Most redraws treat 0 or less as 8 dp, but
     * redrawChrome and setCornerRadius use the value unchanged.
     */
    private int explicitCornerRadiusDp = 8;
    /**
     * Null means fully opaque, which is treated as 1.0.
     */
    private Double fillAlpha;
    private boolean outlineStyled;
    private Integer outlineStrokeColor;
    private Integer outlineTextColor;
    /**
     * Starts true. While it is false, onTemplateReady keeps the half-transparent not-ready look
     * ahead of any other style.
     */
    private boolean submitReady = true;

    /**
     * Converts dp to pixels by truncation. For example, 5 dp at density 1.5 is 7.5 and becomes 7,
     * and 8 dp at density 3.0 gives 24.
     */
    static int stylesCornerRadiusPx(float density, int cornerRadiusDp) {
        return (int) (cornerRadiusDp * density);
    }

    public GarriMexButton(@NonNull Context context) {
        this(context, null);
    }

    public GarriMexButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Draws the default look at 8 dp before the label exists, then adds the label as child 0, the
     * index every other method looks up.
     */
    public GarriMexButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int defaultCornerRadiusPx = Styles.dpToPx(context, 8.0F);
        int fill = defaultFillColor();
        setBackground(Styles.getDrawable(fill, defaultCornerRadiusPx));

        TextView textView = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.CENTER);
        // Minimum sizes are given in dp, so the label keeps an 84 x 28 dp area even when its text
        // is short or empty.
        textView.setMinWidth(Styles.dpToPx(context, 84.0F));
        textView.setMinHeight(Styles.dpToPx(context, 28.0F));
        textView.setBackground(Styles.getClickableDrawable(fill, unpressedInnerFillColor(), defaultCornerRadiusPx));
        textView.setTextColor(Color.WHITE);
        applyScaledTextSize(textView);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(Styles.dpToPx(context, 12.0F), Styles.dpToPx(context, 7.0F), Styles.dpToPx(context, 12.0F), Styles.dpToPx(context, 7.0F));
        addView(textView);

        setGravity(Gravity.CENTER);
    }

    /**
     * Text size is 14 sp times the configured scale; for example, a scale of 1.2 gives 16.8 sp. It
     * is re-applied on setText and on template events so that a changed scale takes effect.
     */
    private static void applyScaledTextSize(TextView textView) {
        if (textView == null) {
            return;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonConfig.DefaultValues.textScale * 14.0F);
    }

    static int unpressedInnerFillColor() {
        return Color.TRANSPARENT;
    }

    private int cornerRadiusPx(int dp) {
        return Styles.dpToPx(getContext(), dp);
    }

    /**
     * Scales the configured default color by the alpha from setFillAlpha. For example, 0.5 gives
     * that color at half opacity.
     */
    private int defaultFillColor() {
        double alpha = fillAlpha != null ? fillAlpha : 1.0;
        return Styles.getColorWithAlpha(CommonConfig.DefaultValues.defaultFillColor, alpha);
    }

    /**
     * Redraws only the default look and leaves the outline and contact-us flags set. Any such look
     * is therefore replaced until the next template event restores it.
     */
    private void applyDefaultFill() {
        int radius = cornerRadiusPx(explicitCornerRadiusDp > 0 ? explicitCornerRadiusDp : 8);
        int fill = defaultFillColor();
        setBackground(Styles.getDrawable(fill, radius));
        View first = getChildAt(0);
        if (first instanceof TextView) {
            TextView textView = (TextView) first;
            textView.setBackground(Styles.getClickableDrawable(fill, unpressedInnerFillColor(), radius));
        }
    }

    /**
     * Text size and typeface are re-applied on every text change, not only once at construction.
     */
    public GarriMexButton setText(String text) {
        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(text);
            applyScaledTextSize(textView);
            Styles.applyCustomTypeface(textView);
        }
        return this;
    }

    /**
     * This setter and the min width and min height setters take pixels and pass them straight to
     * the label, unlike setCustomPadding, which takes dp.
     */
    public GarriMexButton setMaxWidth(int maxWidth) {
        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setMaxWidth(maxWidth);
        }
        return this;
    }

    public GarriMexButton setMinWidth(int minWidth) {
        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setMinWidth(minWidth);
        }
        return this;
    }


    public GarriMexButton setMinHeight(int minHeight) {
        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setMinHeight(minHeight);
        }
        return this;
    }

    /**
     * Each argument is in dp and is converted here. For example, 12 becomes 12 dp in pixels for
     * the current density.
     */
    public GarriMexButton setCustomPadding(int left, int top, int right, int bottom) {
        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setPadding(
                    Styles.dpToPx(getContext(), left),
                    Styles.dpToPx(getContext(), top),
                    Styles.dpToPx(getContext(), right),
                    Styles.dpToPx(getContext(), bottom)
            );
        }
        return this;
    }

    /** Applies background opacity (0–1) on the solid fill; labels stay opaque. */
    public GarriMexButton setFillAlpha(double alpha) {
        // The alpha is stored so that every later default redraw keeps it, not just this one.
        fillAlpha = alpha;
        applyDefaultFill();
        return this;
    }

    /**
     * Outline button (transparent fill, colored stroke + text).
     */
    public GarriMexButton setOutlineChrome(int strokeColor, int textColor) {
        // Values are stored before the redraw so that onTemplateReady can draw the same outline
        // again.
        outlineStyled = true;
        outlineStrokeColor = strokeColor;
        outlineTextColor = textColor;
        redrawOutlineChrome();
        return this;
    }

    private void redrawOutlineChrome() {
        // Nothing is drawn until the flag and both colors are set.
        if (!outlineStyled || outlineStrokeColor == null || outlineTextColor == null) {
            return;
        }
        View v = getChildAt(0);
        if (!(v instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) v;
        int radius = cornerRadiusPx(explicitCornerRadiusDp > 0 ? explicitCornerRadiusDp : 8);
        // Forces at least one pixel, so the stroke cannot disappear when 1 dp rounds down on a
        // low-density screen.
        int strokePx = Math.max(1, Styles.dpToPx(getContext(), 1.0F));
        GradientDrawable ol = new GradientDrawable();
        ol.setColor(Color.TRANSPARENT);
        ol.setCornerRadius(radius);
        ol.setStroke(strokePx, outlineStrokeColor);
        // The outer layer is a transparent shape carrying only the stroke. The label's clickable
        // drawable is built from the stroke color over transparent, with the same radius.
        setBackground(ol);
        textView.setBackground(Styles.getClickableDrawable(outlineStrokeColor, Color.TRANSPARENT, radius));
        textView.setTextColor(outlineTextColor);
    }

    /**
     * Redraws the default fill even while an outline or contact-us look is active. The stored
     * radius is still used the next time those looks are redrawn. A value of 0 draws square
     * corners here, while later default redraws fall back to 8 dp.
     */
    public GarriMexButton setCornerRadius(int dp) {
        explicitCornerRadiusDp = dp;
        int radius = cornerRadiusPx(dp);
        int fill = defaultFillColor();
        setBackground(Styles.getDrawable(fill, radius));
        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setBackground(Styles.getClickableDrawable(fill, unpressedInnerFillColor(), radius));
        }
        return this;
    }

    /** Contact Us style: solid or gradient fill, optional text color, explicit corner radius. */
    public GarriMexButton applyContactUsChrome(
            int solidFillColor,
            @Nullable Integer textColor,
            @Nullable GradientDrawable gradientOrNull,
            int cornerRadiusDp) {
        // Fields are stored before the redraw so that onTemplateReady can rebuild this look after
        // a template change.
        this.contactUsStyled = true;
        this.explicitFillColor = solidFillColor;
        this.explicitTextColor = textColor;
        this.explicitGradient = gradientOrNull;
        this.explicitCornerRadiusDp = cornerRadiusDp;
        redrawChrome();
        return this;
    }

    /**
     * Resets the contact-us fields and redraws the default fill at the stored radius, or at 8 dp
     * if none is positive. The label's text color is left as it was.
     */
    public void clearContactUsChrome() {
        this.contactUsStyled = false;
        this.explicitFillColor = null;
        this.explicitTextColor = null;
        this.explicitGradient = null;
        int radiusDp = explicitCornerRadiusDp > 0 ? explicitCornerRadiusDp : 8;
        setCornerRadius(radiusDp);
    }

    /**
     * When the source has a constant state, each call returns a new drawable, so the outer,
     * pressed and resting backgrounds each hold their own instance. mutate keeps the radius change
     * from reaching other drawables that share that state.
     */
    private static GradientDrawable copyGradient(GradientDrawable source, float radiusPx) {
        GradientDrawable copy;
        if (source.getConstantState() != null) {
            copy = (GradientDrawable) source.getConstantState().newDrawable().mutate();
        } else {
            copy = (GradientDrawable) source.mutate();
        }
        copy.setCornerRadius(radiusPx);
        return copy;
    }

    private void redrawChrome() {
        if (!contactUsStyled) {
            return;
        }
        View v = getChildAt(0);
        if (!(v instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) v;
        // There is no 8 dp fallback here: the radius passed to applyContactUsChrome is used as
        // given, so 0 means square corners.
        int radius = cornerRadiusPx(explicitCornerRadiusDp);

        if (explicitGradient != null) {
            GradientDrawable contentGradient = copyGradient(explicitGradient, radius);
            GradientDrawable innerGradient = copyGradient(explicitGradient, radius);
            GradientDrawable pressedRipple = copyGradient(explicitGradient, radius);
            // The pressed overlay contrasts with the tint. A light tint such as the default white
            // gets black at 10% alpha, and a dark tint gets white at 10%.
            int tint = explicitFillColor != null ? explicitFillColor : Color.WHITE;
            boolean isLightGradientFill = Styles.isLightColor(tint);
            int cutColor = isLightGradientFill ? Color.BLACK : Color.WHITE;
            int pressedCutColor = Styles.getColorWithAlpha(cutColor, 0.1);
            setBackground(contentGradient);
            Drawable cutPressed = Styles.getDrawable(pressedCutColor, radius);
            // The pressed state stacks the gradient under the overlay. addState order matters,
            // because StateListDrawable uses the first entry whose states match.
            LayerDrawable pressed = new LayerDrawable(new Drawable[]{pressedRipple, cutPressed});
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
            selector.addState(new int[]{-android.R.attr.state_pressed}, innerGradient);
            textView.setBackground(selector);
        } else {
            int fill = explicitFillColor != null ? explicitFillColor : defaultFillColor();
            setBackground(Styles.getDrawable(fill, radius));
            // A solid contact-us fill passes the fill as both colors, so the label's drawable uses
            // one color for both of its arguments.
            textView.setBackground(Styles.getClickableDrawable(fill, fill, radius));
        }

        // The label is white unless a text color was given.
        int tc = explicitTextColor != null ? explicitTextColor : Color.WHITE;
        textView.setTextColor(tc);

        // clipToOutline needs API 21 and keeps drawing inside the rounded outline of the
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(true);
        }
    }

    /**
     * Sets minimums to 0 px and padding to 12, 4, 12, 4 dp, so the button shrinks to fit its text.
     */
    public GarriMexButton useSmallSize() {
        return setMinWidth(0)
                .setMinHeight(0)
                .setCustomPadding(12, 4, 12, 4);
    }

    public GarriMexButton setFullWidth() {
        // Outer layout params are null until the view has been given some, such as before it is
        // added to a parent. The outer width is then left unchanged, while the label's width is
        // still set.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(layoutParams);
        }

        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            ViewGroup.LayoutParams textLayoutParams = textView.getLayoutParams();
            // The label's params were set in the constructor, so they are present for the label
            // created there.
            textLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            textView.setLayoutParams(textLayoutParams);
            textView.setGravity(Gravity.CENTER);
        }

        return this;
    }

    public GarriMexButton setWrapContentWidth() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
        }

        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            ViewGroup.LayoutParams textLayoutParams = textView.getLayoutParams();
            textLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(textLayoutParams);
            textView.setGravity(Gravity.CENTER);
        }

        return this;
    }

    /**
     * Keeps the enabled state and the drawn look in step: disabling also draws the not-ready look.
     */
    public GarriMexButton setEnable(boolean enable) {
        setEnabled(enable);
        return setSubmitReady(enable);
    }

    /**
     * True redraws the default look, replacing any outline or contact-us look until the next
     * template event. False draws a transparent outer layer, the configured color at 50% inside,
     * and white text at 50%, without using fillAlpha.
     */
    public GarriMexButton setSubmitReady(boolean submitReady) {
        this.submitReady = submitReady;
        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int radius = cornerRadiusPx(explicitCornerRadiusDp > 0 ? explicitCornerRadiusDp : 8);
            int fill = defaultFillColor();
            if (submitReady) {
                setBackground(Styles.getDrawable(fill, radius));
                textView.setBackground(Styles.getClickableDrawable(fill, unpressedInnerFillColor(), radius));
                textView.setTextColor(Color.WHITE);
            } else {
                setBackground(Styles.getDrawable(Color.TRANSPARENT, radius));
                textView.setBackground(Styles.getDrawable(Styles.getColorWithAlpha(CommonConfig.DefaultValues.defaultFillColor, 0.5), radius));
                textView.setTextColor(Styles.getColorWithAlpha(Color.WHITE, 0.5));
            }
        }
        return this;
    }

    /**
     * Returns an empty string when child 0 is not a TextView.
     */
    public String getText() {
        View view = getChildAt(0);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            return textView.getText().toString();
        }
        return "";
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so the view receives events only
        // while attached. Attach and detach alternate, which keeps the view from being registered
        // twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers on the UI thread, where the view and its drawables may be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTemplateReady(TemplateReadyEvent event) {
        View view = getChildAt(0);
        boolean isTextView = view instanceof TextView;
        TextView textView = isTextView ? (TextView) view : null;
        if (textView != null) {
            applyScaledTextSize(textView);
            Styles.applyCustomTypeface(textView);
        }
        // Looks are restored in a fixed priority: not-ready first, then contact-us, then outline,
        // then the default fill.
        if (!submitReady) {
            setSubmitReady(false);
        } else if (contactUsStyled) {
            redrawChrome();
        } else if (outlineStyled) {
            redrawOutlineChrome();
        } else {
            int radius = cornerRadiusPx(explicitCornerRadiusDp > 0 ? explicitCornerRadiusDp : 8);
            int fill = defaultFillColor();
            setBackground(Styles.getDrawable(fill, radius));
            if (isTextView) {
                textView.setBackground(Styles.getClickableDrawable(fill, unpressedInnerFillColor(), radius));
            }
        }
    }
}
