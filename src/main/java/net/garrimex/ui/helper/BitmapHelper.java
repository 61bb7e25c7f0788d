/*
 * Both methods scale an image's pixel size, keeping its aspect ratio, and clamp every side to at
 * least 1 pixel.
 */
package net.garrimex.ui.helper;

import android.content.Context;

import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Display sizes of images in the chat, keeping their aspect ratio.
 */
public class BitmapHelper {

    private static final float MAX_SIDE_DP = 150f;

    /** Fits the image into a 150 dp square; a smaller image keeps its size. */
    public static int[] computeSize(int width, int height) {
        int max = Styles.dpToPx(ResResolver.getContext(), MAX_SIDE_DP);
        // Example: if 150 dp is 450 px, a 600×300 image gets scale 0.75 and becomes 450×225, while
        // a 100×50 image keeps scale 1. The max(1, …) avoids division by zero.
        float scale = Math.min(1f, (float) max / Math.max(1, Math.max(width, height)));
        return new int[]{Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    /** Scales the image to the screen's width. */
    public static int[] computeSizeBasedOnScreenWidth(int width, int height) {
        Context context = ResResolver.getContext();
        int screenWidth = Styles.getScreenWidth(context);
        // The width becomes the screen's and the height follows: a 400×200 image on a 1080 px
        // screen becomes 1080×540.
        return new int[]{screenWidth, Math.max(1, Math.round((float) height * screenWidth / Math.max(1, width)))};
    }
}
