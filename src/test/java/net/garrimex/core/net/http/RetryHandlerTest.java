/*
 * Drives RetryHandler with a recording listener and Robolectric's main-looper clock. The tests
 * check which codes are retried, how long each retry waits, when the request id changes, and when
 * the sequence completes.
 */
package net.garrimex.core.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import net.garrimex.core.net.http.retry.RetryHandler;
import net.garrimex.core.net.http.retry.RetryListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryHandlerTest {

    static class Listener implements RetryListener {
        int retries;
        int completions;
        int lastCode;

        @Override
        public boolean isRetryNeeded(int code) {
            // Only 503 and -2 are reported as retryable; the tests show how far the handler
            // follows this.
            return code == 503 || code == -2;
        }

        @Override
        public void onRetry() {
            retries++;
        }

        @Override
        public void onRetryComplete(int code, String errorMsg) {
            completions++;
            lastCode = code;
        }
    }

    private static void advance(long millis) {
        // Moves the paused main looper's clock forward, running any retry posted for that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void retriesWithGrowingDelayThenResets() {
        Listener listener = new Listener();
        RetryHandler handler = new RetryHandler(listener, 1);
        String id = handler.getRequestId();

        // The maximum is raised to three; delays are 1-2 s, 2-3 s and 4-5 s.
        long[] earliest = {1000, 2000, 4000};
        for (int i = 0; i < earliest.length; i++) {
            // -1 is retried even though the listener's isRetryNeeded returns false for it.
            handler.retryOnError(-1, "offline");
            advance(earliest[i] - 1);
            assertEquals(i, listener.retries);
            // Starting from earliest - 1, another 1001 ms reaches earliest + 1000, the top of the
            // window. For the third retry that means 3999 ms and then 5000 ms.
            advance(1001);
            assertEquals(i + 1, listener.retries);
            assertEquals(id, handler.getRequestId());
        }
        // 404 is not retryable, so the handler completes, resets its count to 0 and draws a new
        // request id.
        handler.retryOnError(404, "gone");
        assertEquals(3, listener.retries);
        assertEquals(1, listener.completions);
        assertEquals(0, handler.getRetryCount());
        assertNotEquals(id, handler.getRequestId());
    }

    @Test
    public void retryableCodes() {
        Listener listener = new Listener();
        RetryHandler handler = new RetryHandler(listener, 3);
        handler.retryOnError(503, "listener asks");
        assertEquals(1, handler.getRetryCount());
        // -2 ends the sequence even though the listener calls it retryable. The retry already
        // scheduled by the 503 never fires, even 60 s later.
        handler.retryOnError(-2, "never");
        assertEquals(1, listener.completions);
        assertEquals(-2, listener.lastCode);
        advance(60000);
        assertEquals(0, listener.retries);

        handler.retryOnError(500, "not retried");
        assertEquals(2, listener.completions);
        assertEquals(0, handler.getRetryCount());
    }
}
