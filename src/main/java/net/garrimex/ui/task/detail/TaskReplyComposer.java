/*
 * Drives the reply bottom sheet for a task detail page. showReplyComposer builds a ReplyInputView
 * bound to the shared draft and shows it in a full-width bottom dialog. Attachments come in
 * through onUserConfirmAttachment, which adds them to the draft and starts their upload.
 * onUserSend marks the draft as submitting, builds a UserMessage with status 2 and its request
 * parameters, hands it to the listener and closes the sheet. The host then reports the outcome
 * through onSubmitSuccess or onSubmitFailure, each of which updates the draft and rebinds the
 * input view.
 */
package net.garrimex.ui.task.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;

import net.garrimex.core.ui.dialog.AlertDialog;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.data.logic.cs.rpa.factory.UserMessageFactory;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.ui.task.widget.ReplyInputView;

import org.json.JSONObject;

/**
 * Composer for the task reply composer sheet. Owns the per-composer {@link TaskReplyDraft} and:
 *  - shows the AlertDialog and builds the {@link ReplyInputView}
 *  - holds "unsent" across composer dismiss/reopen within the same detail page lifecycle
 *  - keeps submitted content until backend confirms, then clears it
 *  - clears any leftover unsent state when the detail page is destroyed (host calls {@link #clearUnsentDraft()})
 */
public class TaskReplyComposer implements DialogInterface.OnDismissListener, ReplyInputView.OnUserInputListener {

    /**
     * Lives as long as the composer, so its content carries over between sheets opened from the
     * same page.
     */
    private final TaskReplyDraft draft = new TaskReplyDraft();
    /**
     * Replaced on each showReplyComposer; submit results rebind the most recent view, even after
     * its dialog has closed.
     */
    private ReplyInputView replyInputView;
    private ITaskEventListener taskEventListener;
    private AlertDialog dialog;

    @Override
    public void onDismiss(DialogInterface d) {
        // Every dismissal, including the one after a send, recycles the shared permission helper.
        GarriMexPermissions.getInstance().recycle();
    }

    @Override
    public void onUserSend(String userInputCache) {
        // With no listener, or when the draft refuses the input, nothing is sent and the sheet
        // stays open.
        if (taskEventListener == null || !draft.canSend(userInputCache)) return;
        draft.beginSubmit();
        JSONObject requestParams = draft.toRequestParams(userInputCache);
        // The displayed text combines the typed input with the attachments array from the request
        // parameters just built.
        String displayText = TaskReplyDraft.toDisplayContent(userInputCache, requestParams.optJSONArray("attachments"));
        UserMessage message = (UserMessage) UserMessageFactory.getUserTaskReplyMessage(displayText, System.currentTimeMillis());
        message.setRequestParams(requestParams);
        // Status 2 is what makes TaskDetailFragment.onUserReply forward the message to the
        // presenter instead of marking it failed.
        message.setMsgStatus(2);
        message.setSource(2);
        taskEventListener.onUserReply(message);
        // dismiss after send; we keep both sending and unsent content until success/failure feedback.
        if (dialog != null) dialog.dismiss();
    }

    public void setOnUserReplyListener(ITaskEventListener listener) {
        this.taskEventListener = listener;
    }

    /**
     * Each call builds a new input view and dialog. Binding the existing draft restores content
     * left unsent from an earlier sheet.
     */
    public void showReplyComposer(TaskDetailFragment fragment, Context context) {
        replyInputView = new ReplyInputView(context);
        replyInputView.setHostFragment(fragment);
        replyInputView.setOnUserInputListener(this);
        replyInputView.bind(draft);
        // The bar color is reused for the container, the window background and the content view,
        // so that one color fills the whole sheet.
        int barColor = replyInputView.applyComposerBarBackground();
        FrameLayout container = new FrameLayout(context);
        container.setBackgroundColor(barColor);
        container.addView(replyInputView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog = new AlertDialog.Builder(context)
                .setContentView(container)
                .fromBottom(true)
                .setCancelableOntheOutside(true)
                .fullWidth()
                .create();
        dialog.setOnDismissListener(this);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(barColor));
            View decorAndroid = window.findViewById(android.R.id.content);
            if (decorAndroid != null) {
                decorAndroid.setBackgroundColor(barColor);
            }
            // Clearing these flags lets the input take focus and receive the soft keyboard, which
            // is then asked to appear.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Called when the task detail page is destroyed.
     */
    public void clearUnsentDraft() {
        draft.clearUnsent();
    }

    /**
     * After a confirmed send the submitted content is cleared and the view rebound to show the
     * emptied draft.
     */
    public void onSubmitSuccess() {
        draft.clearSubmitted();
        if (replyInputView != null) replyInputView.bind(draft);
    }

    public void onSubmitFailure() {
        // On failure the submitting state ends but the content remains, so the user can send it
        // again.
        draft.endSubmit();
        if (replyInputView != null) replyInputView.bind(draft);
    }

    @Override
    public void onUserConfirmAttachment(int msgType, File file) {
        // Each new item starts as UPLOADING, and its upload is started only if the draft accepts
        // it.
        if (file == null) return;
        TaskReplyDraft.DraftItem item = new TaskReplyDraft.DraftItem();
        item.kind = kindOf(msgType);
        item.msgType = msgType;
        item.localFile = file;
        item.filename = file.getName();
        item.size = file.length();
        item.status = TaskReplyDraft.DraftStatus.UPLOADING;
        if (!draft.tryAdd(item)) return;
        if (replyInputView != null) {
            replyInputView.startItemUpload(item);
        }
    }

    /**
     * 201 maps to IMAGE and 202 to VIDEO; any other type, such as 203, is treated as FILE.
     */
    private TaskReplyDraft.DraftKind kindOf(int msgType) {
        switch (msgType) {
            case 201:
                return TaskReplyDraft.DraftKind.IMAGE;
            case 202:
                return TaskReplyDraft.DraftKind.VIDEO;
            default:
                return TaskReplyDraft.DraftKind.FILE;
        }
    }
}
