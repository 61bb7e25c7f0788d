package net.garrimex.core.net.http.util.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import net.garrimex.BuildConfig;
import net.garrimex.common.AuthSession;
import net.garrimex.common.SdkConfig;
import net.garrimex.data.logic.cs.ChatRequestIdentity;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public final class HeaderInterceptor implements Interceptor {
    private String extractEventId(Request request) {
        JSONObject json = parseJsonBody(request);
        if (json == null) {
            return null;
        }
        String eventId = json.optString("eventId", "");
        if (TextUtils.isEmpty(eventId)) {
            return null;
        }
        return eventId;
    }

    private Integer extractRetryCount(Request request) {
        JSONObject json = parseJsonBody(request);
        // A missing key gives null rather than 0, so merge can tell "not given" from zero.
        if (json == null || !json.has("retryCount")) {
            return null;
        }
        // Negative counts are clamped, so -3 becomes 0. A non-numeric value also becomes 0.
        return Math.max(0, json.optInt("retryCount", 0));
    }

    // Returns the request body as a JSON object, or null if it is absent or not a JSON object.
    private JSONObject parseJsonBody(Request request) {
        RequestBody body = request.body();
        if (body == null) {
            return null;
        }
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            String text = buffer.readUtf8();
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            // Leading whitespace is ignored. Arrays and non-JSON bodies return null before
            // parsing.
            if (!text.trim().startsWith("{")) {
                return null;
            }
            return new JSONObject(text);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();

        // addHeader appends, so any existing header of the same name stays alongside this one.
        if (!SdkConfig.omitEvHeader) {
            builder.addHeader("X-EV", "1.0");
        }
        if (!TextUtils.isEmpty(AuthSession.accessToken)) {
            builder.addHeader("authentication", String.format("Bearer %s", AuthSession.accessToken));
            builder.addHeader("X-AV", "1.0");
        }
        builder.addHeader("sdkversion", BuildConfig.SDK_VERSION).addHeader("appId", SdkConfig.appId);

        ChatRequestIdentity.HeaderValues headerValues = ChatRequestIdentity.merge(
                originalRequest.header("requestId"),
                originalRequest.header("retryCount"),
                extractEventId(originalRequest),
                extractRetryCount(originalRequest),
                originalRequest.tag(ChatRequestIdentity.class)
        );
        // An empty requestId header counts as missing, and header() replaces it with the merged
        // value. A caller-supplied non-empty id is kept unchanged.
        if (TextUtils.isEmpty(originalRequest.header("requestId"))) {
            builder.header("requestId", headerValues.requestId);
        }
        // Only a missing retryCount header is filled in. An empty one is left as sent, unlike
        // requestId above.
        if (originalRequest.header("retryCount") == null) {
            builder.header("retryCount", headerValues.retryCount);
        }
        return chain.proceed(builder.build());
    }
}
