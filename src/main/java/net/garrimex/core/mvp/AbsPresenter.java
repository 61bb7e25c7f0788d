/*
 * Base presenter that a screen attaches itself to and detaches from. mView is null before
 * attachView and after detachView, so an answer that arrives later must check it. post hands
 * requests to HttpClient, whose callbacks run on the main thread.
 */
package net.garrimex.core.mvp;

import android.content.Context;

import net.garrimex.core.net.http.HttpClient;
import net.garrimex.core.net.http.callback.ReqCallback;

import org.json.JSONObject;

/**
 * Base of the presenters: holds the context and the attached view, and sends requests.
 */
public abstract class AbsPresenter<V, R extends IRepository> {

    protected Context mContext;
    protected V mView;

    public AbsPresenter(Context context) {
        this.mContext = context;
    }

    public void attachView(V view) {
        this.mView = view;
    }

    public void detachView() {
        this.mView = null;
    }

    protected void post(String url, JSONObject params, ReqCallback<String> callback) {
        HttpClient.post(url, params, callback);
    }
}
