/*
 * Builds POST requests from a path and JSON parameters, sends them on one shared OkHttpClient and
 * turns each answer into a single ReqCallback call on the main thread. post makes the request,
 * enqueue runs it and sorts the answer into success or failure, and deliver moves the call onto
 * the main looper.
 */
package net.garrimex.core.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import net.garrimex.common.AppInfo;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.util.interceptor.HeaderInterceptor;
import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The one OkHttp client of the SDK: every request goes to {@link AppInfo#serverUrl} plus a path,
 * carries the {@link HeaderInterceptor} headers, and calls back on the main thread.
 */
public final class HttpClient {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every request, so connections and the header interceptor are shared.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new HeaderInterceptor())
            .build();

    private HttpClient() {
    }

    /**
     * Read at each call, so a changed serverUrl applies from the next request on; with the empty
     * default the URL has no scheme and the OkHttp builder rejects it.
     */
    public static String url(String path) {
        return AppInfo.serverUrl + path;
    }

    public static Call post(String path, JSONObject params, ReqCallback<String> callback) {
        // Null parameters send an empty JSON object as the body.
        RequestBody body = RequestBody.create(JSON, params == null ? "{}" : params.toString());
        return enqueue(new Request.Builder().url(url(path)).post(body).build(), callback);
    }

    /**
     * Sends the request; a 2xx answer reaches onReqSuccess with its body, anything else onFailure
     * with the server's message or the body.
     */
    public static Call enqueue(Request request, final ReqCallback<String> callback) {
        // Taken before the call so that failures can report which URL failed.
        final String url = request.url().toString();
        Call call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An unreachable server, a timeout or a cancelled call gives code -1 and the
                // exception's message.
                deliver(callback, url, -1, e.getMessage(), false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() != null ? response.body().string() : "";
                    // An error answer hands on the server's message text where its body has one.
                    String message = response.isSuccessful() ? body
                            : JsonHelper.getJsonObject(body).optString("message", body);
                    // For example, a 404 with body {"message":"not found"} reaches onFailure as
                    // 404 and not found; a body that is not JSON parses to an empty object, so the
                    // whole body is passed on.
                    deliver(callback, url, response.code(), message, response.isSuccessful());
                } catch (IOException e) {
                    // The answer broke off: as unreachable as no answer.
                    deliver(callback, url, -1, e.getMessage(), false);
                } finally {
                    // Closed on every path, so the connection is released even when reading the
                    // body failed.
                    response.close();
                }
            }
        });
        return call;
    }

    private static void deliver(final ReqCallback<String> callback, final String url, final int code,
                                final String body, final boolean success) {
        // A null callback still sends the request; only the answer is dropped.
        if (callback == null) {
            return;
        }
        // A new main-looper Handler per answer, so callbacks may touch views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onReqSuccess(body);
                } else {
                    callback.onFailure(url, code, body);
                }
            }
        });
    }
}
