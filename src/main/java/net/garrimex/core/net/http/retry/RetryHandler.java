/*
 * Schedules retries of a failed request. retryOnError either posts a delayed message, whose
 * handling calls the listener's onRetry, or resets and reports onRetryComplete when the code is
 * not retryable or the retries are used up. The lazily created request id lasts until reset, so
 * all attempts in one cycle share it.
 */
package net.garrimex.core.net.http.retry;

import android.os.Handler;
import android.os.Message;

import java.util.Random;

import net.garrimex.data.logic.cs.ChatRequestIdentity;

public class RetryHandler extends Handler {
    private final RetryListener listener;
    private int retryCount;
    private String requestId;
    private final int maxRetryCount;

    /**
     * @param listener        重试逻辑回调
     * @param maxRetryCount   没有响应时，重试的次数
     */
    public RetryHandler( final RetryListener listener, int maxRetryCount) {
        this.listener = listener;
        // The retry limit has a floor of three, so passing 1 still allows three retries.
        this.maxRetryCount = Math.max(3, maxRetryCount);
    }


    private boolean shouldRetry(final int code) {

        if (code == -2) {
            return false;
        }

        // 网络连接错误 400-500 都需要重试
        if (code == -1 || code >= 400 && code < 500) {
            return true;
        }

        // Codes other than -2, -1 and 400–499 are retried only when a non-null listener asks for
        // it.
        return listener != null && listener.isRetryNeeded(code);
    }

    /**
     * Get the request id, generating it on first use
     *
     * @return request id
     */
    public synchronized String getRequestId() {
        if (requestId == null) {
            requestId = ChatRequestIdentity.newId();
        }
        return requestId;
    }

    /**
     * Get current retry count
     *@return retryCount
     */
    public  int getRetryCount(){
       return retryCount;
    }

    public void reset() {
        removeCallbacksAndMessages(null);
        retryCount = 0;
        requestId = null;
    }

    public void retryOnError(final int code, final String errorMsg) {
        // Exponential backoff with random jitter, capped at 32 seconds.

        if (shouldRetry(code) && retryCount < maxRetryCount) {

            retryCount = retryCount + 1;
            // A retryCount of 1 waits 1000–2000 ms and 5 waits 16000–17000 ms; 6 or more is held
            // at 32000 ms.
            long delta = (long) Math.min(Math.pow(2,retryCount -1) * 1000d + new Random().nextInt(1001), 32000d);
            sendEmptyMessageDelayed(0, delta);
        } else {
            // Reset runs before the callback, so a restart from onRetryComplete begins with zero
            // retries and a new request id.
            reset();
            if (listener != null) {
                listener.onRetryComplete(code, errorMsg);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (listener != null) {
            listener.onRetry();
        }
    }

}
