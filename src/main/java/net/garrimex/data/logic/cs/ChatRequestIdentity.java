/*
 * Decides the request id and retry count that a chat request sends. It chooses among explicit
 * headers, the request body and an identity object attached to the request, and falls back to a
 * random UUID. merge returns both values as strings ready for headers.
 */
package net.garrimex.data.logic.cs;

import android.text.TextUtils;

import java.util.UUID;

/**
 * The request id and retry count of one request. An instance may ride on a request as its tag;
 * the header interceptor turns it into the requestId and retryCount headers.
 */
public final class ChatRequestIdentity {

    public final String requestId;
    public final int retryCount;

    public ChatRequestIdentity(String requestId, int retryCount) {
        this.requestId = requestId;
        this.retryCount = retryCount;
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The headers win over the body, the body over the tag; with none of them a fresh id and 0.
     */
    public static HeaderValues merge(String headerRequestId, String headerRetryCount, String bodyEventId,
                                     Integer bodyRetryCount, ChatRequestIdentity tag) {
        String requestId = headerRequestId;
        // An id falls through when it is null or empty, so an empty header id never wins; for
        // example, header "" and body "e1" give "e1".
        if (TextUtils.isEmpty(requestId)) {
            requestId = bodyEventId;
        }
        if (TextUtils.isEmpty(requestId) && tag != null) {
            requestId = tag.requestId;
        }
        if (TextUtils.isEmpty(requestId)) {
            requestId = newId();
        }
        String retryCount = headerRetryCount;
        // The retry count falls through only on null: an empty header string is kept as it is,
        // unlike the id.
        if (retryCount == null) {
            if (bodyRetryCount != null) {
                retryCount = String.valueOf(bodyRetryCount);
            } else {
                // A negative tag count is raised to 0, so tag retryCount -1 gives "0"; a body
                // count is passed on exactly as given.
                retryCount = String.valueOf(tag != null ? Math.max(0, tag.retryCount) : 0);
            }
        }
        return new HeaderValues(requestId, retryCount);
    }

    public static final class HeaderValues {
        public final String requestId;
        public final String retryCount;

        HeaderValues(String requestId, String retryCount) {
            this.requestId = requestId;
            this.retryCount = retryCount;
        }
    }
}
