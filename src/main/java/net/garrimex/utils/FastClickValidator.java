/*
 * Keeps one static time for all callers, so a click let through anywhere blocks every caller for
 * the window.
 */
package net.garrimex.utils;

import android.os.SystemClock;

/**
 * Lets one click through per time window, so a double tap does not act twice.
 */
public class FastClickValidator {

    /**
     * Half of Long.MIN_VALUE makes the first difference huge yet free of overflow, so the first
     * click always passes.
     */
    private static long lastClickTime = Long.MIN_VALUE / 2;

    public static boolean validate() {
        return validate(1.0f);
    }

    /** True when more than the given seconds passed since the last click let through. */
    public static synchronized boolean validate(float seconds) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < seconds * 1000) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
