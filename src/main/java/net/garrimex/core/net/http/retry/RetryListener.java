/*
 * Callbacks of a retried request: whether a status code is retried, a notice per retry and one
 * final notice.
 */
package net.garrimex.core.net.http.retry;

public interface RetryListener {

    /** Whether a code that is not retried by default should be retried. */
    boolean isRetryNeeded(int code);

    void onRetry();

    /** The request succeeded or ran out of retries. */
    void onRetryComplete(int code, String errorMsg);
}
