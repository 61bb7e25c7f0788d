/*
 * Turns a style JSON object and a title string into a configured title bar row. bind first hides
 * the whole view when the title is blank or the resolved mode is none. Otherwise it styles the
 * title text and optional icon, sets the row's alignment, and paints the background according to
 * the mode. The package-level static helpers read the "titleBar" section, and sometimes the "card"
 * section, of the same style object, so they work without a view instance. Fill, gradient and
 * title colour lookups are delegated to HelpCenterCardShell, and colour strings are checked
 * against a hex pattern before they are parsed.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.garrimex.common.CommonConfig;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * Help Center list title bar. Modes: {@code 0} = none,
 * {@code 1} = separated (own background, left aligned), {@code 2} = integrated (transparent, centered content).
 */
public class HelpCenterTitleBar extends LinearLayout {

    /** No list title bar */
    public static final int MODE_NONE = 0;

    /** Separated bar with its own background, left aligned */
    public static final int MODE_SEPARATED = 1;

    /** Integrated: transparent background, horizontally centered content */
    public static final int MODE_INTEGRATED = 2;

    /**
     * These child views are looked up once in init; bind dereferences ivIcon, tvTitle and
     * contentRow directly and null-checks only divider.
     */
    private ImageView ivIcon;
    private TextView tvTitle;
    private View divider;
    private LinearLayout contentRow;

    public HelpCenterTitleBar(Context context) {
        this(context, null);
    }

    public HelpCenterTitleBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpCenterTitleBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All constructors chain to this one, so every instance inflates its layout and caches its
        // child views before bind can be called.
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's views directly under this
        // LinearLayout, and the vertical orientation set next stacks them.
        inflate(context, ResResolver.getLayoutId("garrimex_layout_help_center_title_bar"), this);
        setOrientation(VERTICAL);
        setClickable(false);
        setFocusable(false);
        contentRow = findViewById(ResResolver.getViewId("garrimex_title_bar_content_row"));
        ivIcon = findViewById(ResResolver.getViewId("garrimex_iv_title_bar_icon"));
        tvTitle = findViewById(ResResolver.getViewId("garrimex_tv_title_bar_title"));
        divider = findViewById(ResResolver.getViewId("garrimex_title_bar_divider"));
    }

    /**
     * Resolves bar mode from styleConfig. Supports 0/1/2; unknown values fall back to the provided default.
     */
    static int resolveMode(JSONObject styleConfig, int defaultMode) {
        // A null styleConfig, a missing "titleBar" object or a missing "mode" key all yield
        // defaultMode, and so does a present value outside 0..2, e.g. 5.
        JSONObject bar = styleConfig != null ? styleConfig.optJSONObject("titleBar") : null;
        if (bar == null || !bar.has("mode")) {
            return defaultMode;
        }
        // optInt coerces a numeric string such as "2" to 2, and a non-numeric value yields
        // defaultMode.
        int mode = bar.optInt("mode", defaultMode);
        if (mode == MODE_NONE || mode == MODE_SEPARATED || mode == MODE_INTEGRATED) {
            return mode;
        }
        return defaultMode;
    }

    static boolean shouldHideEntireBar(String title) {
        // Whitespace-only titles count as blank, so a title of "   " hides the bar whatever the
        // mode.
        return title == null || title.trim().isEmpty();
    }

    static boolean shouldShowDivider(int mode, boolean barHidden) {
        return false;
    }

    /**
     * Integrated mode centers the content horizontally.
     */
    static boolean isContentCentered(int mode) {
        return mode == MODE_INTEGRATED;
    }

    static boolean isTitleBold(@Nullable JSONObject barStyle) {
        // Bold is the default: a null barStyle or a missing "titleBold" key both give true, and
        // only an explicit false turns bold off.
        return barStyle == null || barStyle.optBoolean("titleBold", true);
    }

    static boolean isTitleBarGradientEnabled(JSONObject styleConfig) {
        JSONObject bar = styleConfig != null ? styleConfig.optJSONObject("titleBar") : null;
        JSONObject gradient = bar != null ? bar.optJSONObject("gradient") : null;
        // A null styleConfig or missing sections pass a null gradient, and isGradientEnabled
        // decides that case too.
        return HelpCenterCardShell.isGradientEnabled(gradient);
    }

    static String resolveTitleBarBackgroundHex(JSONObject styleConfig) {
        JSONObject bar = styleConfig != null ? styleConfig.optJSONObject("titleBar") : null;
        // The title bar's own fill is used only if it passes the hex check; otherwise the
        // card-level background is used, and an empty string is returned when that is null too.
        String fill = HelpCenterCardShell.resolveFillColorHex(bar);
        if (looksLikeColorHex(fill)) {
            return fill;
        }
        String fallback = HelpCenterCardShell.resolveBackgroundHex(styleConfig);
        return fallback != null ? fallback : "";
    }

    /**
     * Uses titleBar.fillColor with the default fill alpha; falls back to card.fillColor when
     * titleBar.fillColor is absent.
     */
    public static int resolveTitleBarBackgroundColorInt(JSONObject styleConfig, String fallbackBaseHex) {
        // Opacity always comes from the configured default fill alpha, never from the style
        // object.
        double opacity = CommonConfig.DefaultValues.defaultFillAlpha;
        JSONObject bar = styleConfig != null ? styleConfig.optJSONObject("titleBar") : null;
        String barFill = HelpCenterCardShell.resolveFillColorHex(bar);
        // A valid titleBar fill hex decides whether titleBar or card is handed on;
        // resolveFillColorInt then combines that section with fallbackBaseHex and the opacity.
        if (looksLikeColorHex(barFill)) {
            return HelpCenterCardShell.resolveFillColorInt(bar, fallbackBaseHex, opacity);
        }
        JSONObject card = styleConfig != null ? styleConfig.optJSONObject("card") : null;
        return HelpCenterCardShell.resolveFillColorInt(card, fallbackBaseHex, opacity);
    }

    static String resolveIconUrl(JSONObject styleConfig) {
        JSONObject bar = styleConfig != null ? styleConfig.optJSONObject("titleBar") : null;
        if (bar == null) {
            return "";
        }
        // The result is trimmed, and an empty string is returned when there is no titleBar
        // section.
        return JsonHelper.optString(bar, "icon").trim();
    }

    static boolean looksLikeColorHex(String hex) {
        if (hex == null || hex.isEmpty()) {
            return false;
        }
        // After trimming, only "#" followed by exactly 6 or 8 hex digits matches, e.g. "#1A2B3C"
        // or "#801A2B3C"; "#FFF" and "red" are rejected.
        return hex.trim().matches("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");
    }

    public void bind(@Nullable JSONObject styleConfig, @Nullable String title, int defaultMode) {
        if (shouldHideEntireBar(title)) {
            setVisibility(GONE);
            return;
        }
        // The blank-title check runs before the mode lookup, so a bar with no title stays hidden
        // even when the mode is separated or integrated.
        int mode = resolveMode(styleConfig, defaultMode);
        if (mode == MODE_NONE) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        JSONObject bar = styleConfig != null ? styleConfig.optJSONObject("titleBar") : null;
        boolean bold = isTitleBold(bar);
        // The resolved title hex is parsed first; if it is not valid hex, the default title colour
        // is tried, and white is the last resort.
        int titleColor = safeGetColor(
                HelpCenterCardShell.resolveTitleColorHex(
                        styleConfig,
                        CommonConfig.DefaultValues.defaultTitleColor,
                        CommonConfig.DefaultValues.defaultBackgroundColor
                ),
                CommonConfig.DefaultValues.defaultTitleColor
        );
        // The typeface is reset before re-rendering, so a bold face applied by an earlier bind
        // does not persist when titleBold is false.
        tvTitle.setTypeface(Typeface.DEFAULT);
        Styles.reRenderTextView(tvTitle, title, titleColor, true, 14);
        if (bold) {
            Styles.applyBoldTypeface(tvTitle);
        }
        Styles.loadIconOrHide(ivIcon, resolveIconUrl(styleConfig));

        // Integrated mode centres only horizontally; separated mode aligns to the start and
        // centres vertically.
        contentRow.setGravity(isContentCentered(mode) ? Gravity.CENTER_HORIZONTAL : Gravity.START | Gravity.CENTER_VERTICAL);

        // Only integrated and separated modes get this far, because none returned earlier;
        // integrated mode clears any background left by a previous bind.
        if (mode == MODE_INTEGRATED) {
            setBackgroundColor(Color.TRANSPARENT);
        } else if (mode == MODE_SEPARATED) {
            applySeparatedBackground(styleConfig, bar);
        }

        // The divider is hidden in every visible mode.
        if (divider != null) {
            divider.setVisibility(GONE);
        }
    }

    private void applySeparatedBackground(JSONObject styleConfig, JSONObject bar) {
        JSONObject gradient = bar != null ? bar.optJSONObject("gradient") : null;
        // A gradient is drawn only when it is enabled and at least two colours resolve; otherwise
        // the solid fill is used, with the default background colour as its base.
        if (HelpCenterCardShell.isGradientEnabled(gradient)) {
            int[] colors = HelpCenterCardShell.resolveGradientColorInts(gradient, bar);
            if (colors != null && colors.length >= 2) {
                GradientDrawable gradientDrawable = new GradientDrawable(HelpCenterCardShell.resolveGradientOrientation(gradient), colors);
                setBackground(gradientDrawable);
                return;
            }
        }
        setBackgroundColor(resolveTitleBarBackgroundColorInt(styleConfig, CommonConfig.DefaultValues.defaultBackgroundColor));
    }

    /**
     * Returns the first of colorHex or fallback that parses, and otherwise white.
     */
    private static int safeGetColor(String colorHex, String fallback) {
        Integer color = tryParseColor(colorHex);
        if (color != null) {
            return color;
        }
        color = tryParseColor(fallback);
        if (color != null) {
            return color;
        }
        return Color.WHITE;
    }

    private static Integer tryParseColor(String hex) {
        // The hex pre-check rejects colour names such as "red", which Color.parseColor would
        // accept; the catch turns any remaining parse failure into null.
        if (TextUtils.isEmpty(hex) || !looksLikeColorHex(hex)) {
            return null;
        }
        try {
            return Color.parseColor(hex.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
