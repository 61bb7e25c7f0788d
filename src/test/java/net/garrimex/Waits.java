/*
 * Test helpers that step Robolectric's paused main looper. They wait for work posted from
 * background threads, tap views through their window, and clear the click guard's static state,
 * which persists between tests.
 */
package net.garrimex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

/**
 * Waits for what a background thread (OkHttp, Glide) hands to the main thread, taps as a finger
 * would, and lets a tap through the double-tap guard.
 */
public final class Waits {

    private Waits() {
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms. On timeout it simply returns, so the caller's
        // assertions must catch a condition that never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs whatever was posted together with the result that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap at the view's middle, sent to its window so that what lies on top takes it. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the last click, which may be another test's on a clock that has since restarted. */
    public static void forgetClicks() throws Exception {
        java.lang.reflect.Field last = net.garrimex.utils.FastClickValidator.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Uses half of Long.MIN_VALUE rather than MIN_VALUE itself, so any current time minus it
        // still fits in a long instead of overflowing.
        last.setLong(null, Long.MIN_VALUE / 2);
    }
}
