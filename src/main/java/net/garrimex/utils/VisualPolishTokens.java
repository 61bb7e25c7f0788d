/*
 * Holds the corner sizes shared by cards and input fields and styles an EditText to match. The
 * result is a rounded, card-coloured box with a faint text-coloured border, with its padding and
 * text colours all taken from the configured colours.
 */
package net.garrimex.utils;

import android.content.Context;
import android.widget.EditText;

import net.garrimex.common.CommonConfig;

/**
 * Shared sizes of cards and input fields.
 */
public class VisualPolishTokens {

    public static final int CARD_RADIUS_DP = 12;
    public static final int INPUT_RADIUS_DP = 8;

    public static int cardRadiusPx(Context context) {
        return Styles.dpToPx(context, CARD_RADIUS_DP);
    }

    public static void applyStandardInputField(EditText editText) {
        if (editText == null) {
            return;
        }
        Context context = editText.getContext();
        // The border is the text colour at alpha 0.15, which is 38 of 255, and one dp wide.
        editText.setBackground(Styles.getFilledDrawableWithStroke(context,
                Styles.getColor(CommonConfig.DefaultValues.cardColor),
                Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor, 0.15), INPUT_RADIUS_DP, 1));
        int horizontal = Styles.dpToPx(context, 12), vertical = Styles.dpToPx(context, 8);
        editText.setPadding(horizontal, vertical, horizontal, vertical);
        editText.setTextColor(Styles.getColor(CommonConfig.DefaultValues.textColor));
        // Hints use the text colour at alpha 0.4, which is 102 of 255.
        editText.setHintTextColor(Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor, 0.4));
    }
}
