package net.garrimex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for what a background thread (OkHttp, Glide) hands to the main thread, and lets a tap
 * through the double-tap guard.
 */
public final class Waits {

    private Waits() {
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the last click, which may be another test's on a clock that has since restarted. */
    public static void forgetClicks() throws Exception {
        java.lang.reflect.Field last = net.garrimex.utils.FastClickValidator.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }
}
