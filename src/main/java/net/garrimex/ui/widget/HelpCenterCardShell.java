/*
 * Static helpers that turn a help-center style JSON into colours, alpha and gradient settings,
 * checking each colour string against a hex pattern and falling back when it fails. The fill
 * resolvers read one section's fillColor and fillAlpha, and the gradient resolvers read a gradient
 * object. resolveTitleColorHex walks titleBar, card and a default background to pick a title
 * colour that contrasts with the bar.
 */
package net.garrimex.ui.widget;

import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.Styles;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the fill, gradient and title colours of the help center's cards and bars from a style
 * JSON: {"titleBar": {...}, "card": {...}, "background": {...}}, each with "fillColor",
 * optional "fillAlpha", "titleColor" and "gradient": {"enabled", "colors", "orientation"}.
 */
public class HelpCenterCardShell {

    /**
     * A '#' and exactly six or eight hex digits of either case. A three-digit short form or a
     * missing '#' fails.
     */
    private static final String HEX = "#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})";

    private static boolean isHex(String value) {
        // Spaces at either end are dropped before matching, so ' #FFFFFF ' counts as hex.
        return value != null && value.trim().matches(HEX);
    }

    /** On when enabled is true; the colours are checked where the gradient is drawn. */
    public static boolean isGradientEnabled(JSONObject gradient) {
        return gradient != null && gradient.optBoolean("enabled", false);
    }

    /** The fillColor as written, trimmed; "" when absent. */
    public static String resolveFillColorHex(JSONObject style) {
        return style == null ? "" : JsonHelper.optString(style, "fillColor").trim();
    }

    /** The page background's fillColor, or null when it has no usable one. */
    public static String resolveBackgroundHex(JSONObject styleConfig) {
        JSONObject background = styleConfig == null ? null : styleConfig.optJSONObject("background");
        String fill = resolveFillColorHex(background);
        return isHex(fill) ? fill : null;
    }

    /** The style's fillColor, else the fallback, with the style's fillAlpha, else the given one. */
    public static int resolveFillColorInt(JSONObject style, String fallbackBaseHex, double opacity) {
        String fill = resolveFillColorHex(style);
        // fillAlpha comes from the style even when its fillColor is unusable and the fallback
        // colour is drawn.
        double alpha = style == null ? opacity : style.optDouble("fillAlpha", opacity);
        return Styles.getColorWithAlpha(isHex(fill) ? fill : fallbackBaseHex, alpha);
    }

    /** The gradient's valid colours, with the bar's fillAlpha when it gives one. */
    public static int[] resolveGradientColorInts(JSONObject gradient, JSONObject bar) {
        JSONArray colors = JsonHelper.getJsonArray(gradient, "colors");
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < colors.length(); i++) {
            String hex = colors.optString(i);
            // Entries that are not hex are skipped. Three colours with one invalid give a
            // two-element array, and none valid give an empty one.
            if (isHex(hex)) {
                int color = Styles.getColor(hex);
                // The alpha applies only when the bar has a fillAlpha key, and a non-numeric value
                // falls back to 1.
                values.add(bar != null && bar.has("fillAlpha")
                        ? Styles.getColorWithAlpha(color, bar.optDouble("fillAlpha", 1)) : color);
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /** "horizontal" runs left to right; anything else top to bottom. */
    public static GradientDrawable.Orientation resolveGradientOrientation(JSONObject gradient) {
        String orientation = JsonHelper.optString(gradient, "orientation");
        // The match ignores case, and a missing orientation gives TOP_BOTTOM.
        return "horizontal".equalsIgnoreCase(orientation)
                ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM;
    }

    /**
     * The title bar's titleColor; without one, white over a dark bar background and the default
     * title colour otherwise. The bar draws its own fill, else the card's, else the default.
     */
    public static String resolveTitleColorHex(JSONObject styleConfig, String defaultTitleColor,
                                              String defaultBackgroundColor) {
        JSONObject bar = styleConfig == null ? null : styleConfig.optJSONObject("titleBar");
        String title = bar == null ? "" : JsonHelper.optString(bar, "titleColor").trim();
        if (isHex(title)) {
            return title;
        }
        String background = resolveFillColorHex(bar);
        if (!isHex(background)) {
            background = resolveFillColorHex(styleConfig == null ? null : styleConfig.optJSONObject("card"));
        }
        if (!isHex(background)) {
            background = defaultBackgroundColor;
        }
        // If even the default is not hex, the default title colour is returned. Otherwise white is
        // picked only when Styles.isLightColor calls the background not light.
        return isHex(background) && !Styles.isLightColor(Styles.getColor(background)) ? "#FFFFFF" : defaultTitleColor;
    }
}
