/*
 * Loads a ticket's past conversation in pages and submits a rating for it, each through an
 * asynchronous POST whose callbacks report back to the attached fragment. Each callback that
 * touches the view first checks that one is still attached, since it may go away before the
 * response arrives. The loadMore flag is echoed back so the view can tell a first-page result from
 * an appended page.
 */
package net.garrimex.data.logic.cs;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.common.ApiPath;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.helper.HistoryHelper;
import net.garrimex.ui.cs.HistoryConversationDetailFragment;
import net.garrimex.utils.ToastUtil;

import org.json.JSONObject;

public class HistoryConversationDetailPresenter extends AbsPresenter<HistoryConversationDetailFragment, IRepository> {

    public HistoryConversationDetailPresenter(Context context) {
        super(context);
    }

    /**
     * Requires a non-empty ticketId; without one it reports failure at once and sends no request.
     * messageTime and pageSize go into the request body unchanged, so paging follows whatever
     * values the caller supplies.
     */
    public void fetchHistoryDetail(String ticketId, long messageTime, int pageSize, boolean loadMore) {
        if (TextUtils.isEmpty(ticketId)) {
            if (mView != null) {
                mView.onHistoryDetailFailed(loadMore);
            }
            return;
        }
        JSONObject requestParams = JsonHelper.getJsonObject();
        JsonHelper.put(requestParams, "ticketId", ticketId);
        JsonHelper.put(requestParams, "messageTime", messageTime);
        JsonHelper.put(requestParams, "pageSize", pageSize);

        post(ApiPath.TICKET_HISTORY, requestParams, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                if (mView == null) {
                    return;
                }
                mView.onHistoryDetailLoaded(HistoryHelper.getHistoryList(result, 2), loadMore);
            }

            @Override
            public void onFailure(String requestUrl, int code, String msg) {
                if (mView != null) {
                    mView.onHistoryDetailFailed(loadMore);
                }
            }
        });
    }

    /**
     * The caller builds the whole request body. A success changes nothing here, and a failure
     * shows the server message as a toast only while a view is attached.
     */
    public void submitHistoricalEvaluate(JSONObject params) {
        post(ApiPath.TICKET_HISTORY_RATE, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {

            }

            @Override
            public void onFailure(String url, int code, String msg) {
                if (mView != null) {
                    ToastUtil.INSTANCE.makeRawToast(mContext, msg);
                }
            }
        });
    }

}
