/*
 * Drives a task's detail screen: it loads the task with its replies and sends user replies, urges,
 * resolutions and evaluations. Each request is a POST whose body starts from the task code.
 * Results go to the attached view. Requests with no effect on the view report failure with a
 * network-error toast through toastOnFailure.
 */
package net.garrimex.data.logic.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.garrimex.common.ApiPath;
import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.factory.MessageFactory;
import net.garrimex.data.logic.cs.rpa.factory.UserMessageFactory;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.task.TaskDetailEntity;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskDetailPresenter extends AbsPresenter<TaskDetailFragment, IRepository> {

    public TaskDetailPresenter(Context context) {
        super(context);
    }

    /**
     * The base body that every request here starts from, {"taskCode": taskCode}; callers add their
     * own keys to it.
     */
    private static JSONObject task(String taskCode) {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "taskCode", taskCode);
        return params;
    }

    /** Reports a failure the user can't otherwise see. */
    private ReqCallback<String> toastOnFailure() {
        // These requests need no handling on success, so only a failure does anything.
        return new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                showNetworkError();
            }
        };
    }

    private void showNetworkError() {
        ToastUtil.INSTANCE.makeRawToast(mContext, ResResolver.getString("garrimex_network_error"));
    }

    /** The task and its replies, oldest first. */
    public void requestTaskContent(String taskCode) {
        post(ApiPath.TASK_DETAIL, task(taskCode), new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // Without a view the response is dropped, while a failure still shows the toast,
                // because it uses only the context.
                if (mView == null) {
                    return;
                }
                JSONObject json = JsonHelper.getJsonObject(result);
                JSONArray replies = JsonHelper.getJsonArray(json, "replies");
                List<Message> messages = new ArrayList<>();
                for (int i = 0; i < replies.length(); i++) {
                    Message message = MessageFactory.createMessage(JsonHelper.getJsonObject(replies, i));
                    // Every reply is marked with source 2, the same source that
                    // buildEvaluationMessage sets.
                    message.setSource(2);
                    messages.add(message);
                }
                mView.refreshTaskContent(new TaskDetailEntity(json), messages);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                showNetworkError();
            }
        });
    }

    /** Sends the reply's request with the task and its time; the view hears whether it arrived. */
    public void onUserReply(String taskCode, final Message message) {
        JSONObject params = task(taskCode);
        JSONObject request = ((UserMessage) message).getRequestParams();
        // The message's own request keys are merged into the base body, and "time" is added after
        // them from the message's timestamp.
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JsonHelper.put(params, key, request.opt(key));
        }
        JsonHelper.put(params, "time", message.getTimestamp());
        post(ApiPath.TASK_REPLY, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                if (mView != null) {
                    // The timestamp identifies the message to the view; true reports it as
                    // delivered and false as failed.
                    mView.refreshMessageStatus(message.getTimestamp(), true);
                }
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                if (mView != null) {
                    mView.refreshMessageStatus(message.getTimestamp(), false);
                }
            }
        });
    }

    public void onUserFeedback(String taskCode, boolean isHelpful, int count) {
        JSONObject params = task(taskCode);
        JsonHelper.put(params, "isHelpful", isHelpful);
        JsonHelper.put(params, "count", count);
        // The user's helpfulness verdict and count are sent as given; only a failure is reported
        // back.
        post(ApiPath.TASK_URGE, params, toastOnFailure());
    }

    public void onUserResolve(String taskCode, boolean resolved) {
        JSONObject params = task(taskCode);
        JsonHelper.put(params, "resolved", resolved);
        // resolved is sent as given, and no local state changes here.
        post(ApiPath.TASK_RESOLVE, params, toastOnFailure());
    }

    /** The evaluation as the user's reply: its stars and comment. */
    public UserMessage buildEvaluationMessage(int rate, String content, long time) {
        // A null comment becomes "", so the text never shows "null"; trim removes whitespace left
        // at the ends, for example when the comment is empty.
        String text = String.format(ResResolver.getString("garrimex_task_evaluation"), rate, content == null ? "" : content).trim();
        // The cast holds because getUserTaskReplyMessage always builds a UserMessage.
        UserMessage message = (UserMessage) UserMessageFactory.getUserTaskReplyMessage(text, time);
        message.setSource(2);
        return message;
    }

    public void onUserEvaluate(String taskCode, int rate, String selectedIds, String selectedInfos, String content) {
        JSONObject params = task(taskCode);
        JsonHelper.put(params, "rate", rate);
        JsonHelper.put(params, "selectedIds", selectedIds);
        JsonHelper.put(params, "selectedInfos", selectedInfos);
        // selectedIds and selectedInfos are sent as the caller's strings, not as arrays.
        JsonHelper.put(params, "content", content);
        post(ApiPath.TASK_EVALUATE, params, toastOnFailure());
    }
}
