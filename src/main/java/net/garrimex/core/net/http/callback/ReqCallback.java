/*
 * HttpClient calls one of these per request, on the main thread.
 */
package net.garrimex.core.net.http.callback;

public interface ReqCallback<T> {

    void onReqSuccess(T result);

    /** code is the HTTP status, or -1 when the server could not be reached. */
    void onFailure(String url, int code, String msg);
}
