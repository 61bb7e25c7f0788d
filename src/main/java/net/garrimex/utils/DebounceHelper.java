/*
 * Keeps one shared handler on the main looper and the last scheduled action. Each debounce call
 * cancels that action and schedules the new one, so actions always run on the main thread.
 */
package net.garrimex.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs only the last of a burst of actions, once the burst has been quiet for the delay.
 */
public class DebounceHelper {

    public static final DebounceHelper INSTANCE = new DebounceHelper();

    private Handler handler;
    private Runnable pending;

    public synchronized void debounce(Runnable action, long delayMillis) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = action;
        handler.postDelayed(action, delayMillis);
    }
}
