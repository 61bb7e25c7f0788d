/*
 * Posts an AI search query for the FAQ view and hands back the answer's question, answer and
 * search record id, or reports the failure.
 */
package net.garrimex.data.logic.faq;

import android.content.Context;

import net.garrimex.common.ApiPath;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.ui.faq.FaqAISearchFragment;

import org.json.JSONObject;

public class FaqPresenter extends AbsPresenter<FaqAISearchFragment, IRepository> {

    public FaqPresenter(Context context) {
        super(context);
    }

    /** Asks the server to answer the query; the answer is {question, answer, searchRecordId}. */
    public void goFetchAISearchAnswer(String query) {
        // The request body is just {"query": query}.
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "query", query);
        post(ApiPath.AI_SEARCH, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // With no view attached, the answer is dropped silently.
                if (mView != null) {
                    JSONObject answer = JsonHelper.getJsonObject(result);
                    mView.onAISearchAnswerLoaded(JsonHelper.optString(answer, "question"),
                            JsonHelper.optString(answer, "answer"), JsonHelper.optString(answer, "searchRecordId"));
                }
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                if (mView != null) {
                    mView.onAISearchAnswerFailed();
                }
            }
        });
    }
}
