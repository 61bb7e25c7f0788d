/*
 * Turns the SDK's configured colour strings, dp sizes and text settings into Android colours,
 * drawables and styled views. Every colour string passes through getColor, so a bad value shows as
 * black instead of crashing. The text helpers read the scale and typeface from shared static
 * settings at the moment they run, so changing those settings affects only views rendered
 * afterwards. The drawable builders compose: getClickableDrawable nests two getDrawable results in
 * a state list.
 */
package net.garrimex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import net.garrimex.common.CommonConfig;

/**
 * Colours, drawables, sizes and text looks drawn from {@link CommonConfig}.
 */
public class Styles {

    /** A typeface the host may set for every text of the SDK; null keeps the system one. */
    public static Typeface customTypeface;

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating, so positive values round to the nearest pixel: 12 dp at
        // density 2.625 is 31.5, which gives 32 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int dpToPx(float dp) {
        // Uses the system display metrics instead of a context's, which is why
        // getDrawableWithCorner needs no context.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A malformed colour gives black rather than an exception. */
    public static int getColor(String hex) {
        try {
            // A null hex throws from trim and an unknown format throws from parseColor; both land
            // in the catch below.
            return Color.parseColor(hex.trim());
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    public static int getColorWithAlpha(String hex, double alpha) {
        return getColorWithAlpha(getColor(hex), alpha);
    }

    /** Replaces the colour's alpha; alpha runs from 0 to 1. */
    public static int getColorWithAlpha(int color, double alpha) {
        // Alpha is clamped to 0..1, scaled onto 0..255 and rounded, then replaces the top byte.
        // For example, 0.15 gives 38 (0x26), so 0xFF112233 becomes 0x26112233, and 1.5 clamps to
        // 255.
        int a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        return (color & 0x00FFFFFF) | (a << 24);
    }

    public static boolean isLightColor(int color) {
        // Weighted brightness in 0..1, with green counting most. Mid grey 128 gives about 0.502
        // and counts as light, while pure red gives 0.299 and counts as dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }

    public static GradientDrawable getDrawable(int color, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    /** Corners in dp, clockwise from the top left. */
    public static Drawable getDrawableWithCorner(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float tl = dpToPx(topLeft), tr = dpToPx(topRight), br = dpToPx(bottomRight), bl = dpToPx(bottomLeft);
        // GradientDrawable takes an x and a y radius for each corner, in top-left, top-right,
        // bottom-right, bottom-left order, so each value appears twice.
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        return drawable;
    }

    public static Drawable getFilledDrawableWithStroke(Context context, int fillColor, int strokeColor,
                                                       int cornerDp, int strokeDp) {
        GradientDrawable drawable = getDrawable(fillColor, dpToPx(context, cornerDp));
        // The stroke is at least one pixel, so a stroke of 0 dp still draws a visible border.
        drawable.setStroke(Math.max(1, dpToPx(context, strokeDp)), strokeColor);
        return drawable;
    }

    /** The pressed colour while pressed, the normal colour otherwise. */
    public static Drawable getClickableDrawable(int pressedColor, int normalColor, int radiusPx) {
        StateListDrawable selector = new StateListDrawable();
        // A state list picks the first entry that matches, and the empty state set matches
        // everything, so the pressed entry must be added first.
        selector.addState(new int[]{android.R.attr.state_pressed}, getDrawable(pressedColor, radiusPx));
        selector.addState(new int[]{}, getDrawable(normalColor, radiusPx));
        return selector;
    }

    /** The named drawable tinted with the colour, mirrored in right-to-left layouts when asked. */
    public static Drawable getClickableDrawable(Context context, String drawableName, int color, boolean autoMirrored) {
        Drawable drawable = ContextCompat.getDrawable(context, ResResolver.getDrawableId(drawableName));
        if (drawable == null) {
            return null;
        }
        // Mutating before tinting keeps the tint and mirroring off other drawables loaded from the
        // same resource, which would otherwise share this state.
        drawable = drawable.mutate();
        drawable.setTint(color);
        drawable.setAutoMirrored(autoMirrored);
        return drawable;
    }

    /** A list row: a light shade while pressed, transparent otherwise. */
    public static Drawable getClickableDrawableForList() {
        StateListDrawable selector = new StateListDrawable();
        // An alpha of 0x1A on black is 26 of 255, about a tenth, and darkens whatever lies under
        // the row.
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x1A000000));
        selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return selector;
    }

    public static void reRenderImageView(ImageView imageView, String drawableName, int color) {
        reRenderImageView(imageView, drawableName, color, false);
    }

    public static void reRenderImageView(ImageView imageView, String drawableName, int color, boolean autoMirrored) {
        if (imageView != null) {
            imageView.setImageDrawable(getClickableDrawable(imageView.getContext(), drawableName, color, autoMirrored));
        }
    }

    /**
     * Shows the image at the URL, with the named drawable until it loads or when there is no URL;
     * hides the view when it is not to be visible.
     */
    public static void loadIcon(ImageView imageView, String url, boolean visible, String defaultDrawableName,
                                boolean tintDefault, boolean autoMirrored) {
        if (imageView == null) {
            return;
        }
        imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // A hidden view keeps its old image and no load is started.
        if (!visible) {
            return;
        }
        Context context = imageView.getContext();
        // When tinted, the default drawable takes the configured icon colour; otherwise the
        // resource shows in its own colours.
        Drawable placeholder = tintDefault
                ? getClickableDrawable(context, defaultDrawableName, getColor(CommonConfig.DefaultValues.iconColor), autoMirrored)
                : ContextCompat.getDrawable(context, ResResolver.getDrawableId(defaultDrawableName));
        // Set before any load so the default shows at once; with no URL it stays as the final
        // image.
        imageView.setImageDrawable(placeholder);
        if (!TextUtils.isEmpty(url)) {
            // The same drawable serves as placeholder and error image, so a failed load ends on
            // the default rather than an empty view.
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
        }
    }

    public static void loadIconOrHide(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    public static void reRenderTextView(TextView textView, String text) {
        reRenderTextView(textView, text, getColor(CommonConfig.DefaultValues.textColor), true, 14);
    }

    public static void reRenderTextView(TextView textView, String text, boolean visible) {
        reRenderTextView(textView, text, getColor(CommonConfig.DefaultValues.textColor), visible, 14);
    }

    public static void reRenderTextView(TextView textView, String text, int color) {
        reRenderTextView(textView, text, color, true, 14);
    }

    /** Text, colour, size in sp (scaled by the text scale) and visibility at once. */
    public static void reRenderTextView(TextView textView, String text, int color, boolean visible, int sizeSp) {
        if (textView == null) {
            return;
        }
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        textView.setText(text);
        textView.setTextColor(color);
        // The configured text scale multiplies the size on top of the sp unit's own font scaling.
        // For example, a scale of 1.2 turns the default 14 into 16.8 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp * CommonConfig.DefaultValues.textScale);
        applyCustomTypeface(textView);
    }

    public static void applyBoldTypeface(TextView textView) {
        // Keeps the current family and makes it bold.
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    public static void applyCustomTypeface(TextView textView) {
        if (customTypeface != null && textView != null) {
            Typeface current = textView.getTypeface();
            // Keeps the view's current style, so a bold applied earlier survives when the custom
            // family is swapped in.
            textView.setTypeface(customTypeface, current == null ? Typeface.NORMAL : current.getStyle());
        }
    }
}
