/*
 * Rebuilds each outgoing OkHttp request with extra headers. Some are fixed markers that depend on
 * the encryption flag and on whether an access token is set, and sdkversion and appId are always
 * added. requestId and retryCount come from ChatRequestIdentity.merge, which is fed the request's
 * own headers, the eventId and retryCount fields of its JSON body, and its ChatRequestIdentity
 * tag. The body is parsed twice, once for each field.
 */
package net.garrimex.core.net.http.util.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import net.garrimex.common.AppInfo;
import net.garrimex.common.UserSession;
import net.garrimex.data.logic.cs.ChatRequestIdentity;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

/**
 * Append http headers for okhttp request
 */
public final class HeaderInterceptor implements Interceptor {

    /**
     * Get eventId from request body if exists
     */
    private String getEventId(Request request) {
        JSONObject body = parseJsonBody(request);
        if (body == null) {
            return null;
        }
        String eventId = body.optString("eventId", "");
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }
        return eventId;
    }

    /**
     * Get retry count from request body if exists
     */
    private Integer getRetryCount(Request request) {
        JSONObject body = parseJsonBody(request);
        if (body == null) {
            return null;
        }
        if (!body.has("retryCount")) {
            return null;
        }
        // A negative value is clamped, so "retryCount": -3 gives 0, while a missing key gives null
        // rather than 0.
        return Math.max(0, body.optInt("retryCount", 0));
    }

    private JSONObject parseJsonBody(Request request) {
        RequestBody body = request.body();
        if (body == null) {
            return null;
        }
        try {
            final Buffer copyBuffer = new Buffer();
            // Copies the body by serializing it into a fresh buffer; any write or JSON error
            // returns null through the catch.
            body.writeTo(copyBuffer);
            final String bodyJson = copyBuffer.readUtf8();
            if (TextUtils.isEmpty(bodyJson)) {
                return null;
            }
            // Only a JSON object is parsed, so an array or a form-encoded body yields null.
            if (!bodyJson.trim().startsWith("{")) {
                return null;
            }
            return new JSONObject(bodyJson);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (!AppInfo.isEncryptionDisabled) {
            builder.addHeader("X-EV", "1.0");
        }
        if (!TextUtils.isEmpty(UserSession.accessToken)) {
            builder.addHeader("authentication", String.format("Bearer %s", UserSession.accessToken));
            builder.addHeader("X-AV", "1.0");
        }

        builder.addHeader("sdkversion", "6.2.2").addHeader("appId", AppInfo.appId);
        final ChatRequestIdentity.HeaderValues headerValues =
                ChatRequestIdentity.merge( request.header("requestId"),
                        request.header("retryCount"),
                        getEventId(request),
                        getRetryCount(request),
                        request.tag(ChatRequestIdentity.class));
        // An empty requestId header counts as missing and is replaced. retryCount is filled only
        // when the header is absent, so an empty retryCount header is kept.
        if (TextUtils.isEmpty(request.header("requestId"))) {
            builder.header("requestId", headerValues.requestId);
        }
        if (request.header("retryCount") == null) {
            builder.header("retryCount", headerValues.retryCount);
        }

        return chain.proceed(builder.build());
    }
}
