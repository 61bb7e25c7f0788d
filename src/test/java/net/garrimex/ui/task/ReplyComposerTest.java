/*
 * Exercises the reply sheet of the task detail screen: sending text, failure and retry, attaching
 * files, the five-file cap and how long the draft lives. openSheet clicks the reply button and
 * takes the newest dialog. The draft survives dismissing and reopening the sheet, but it is
 * emptied when the fragment is removed. Message status is read from the last item in the reply
 * adapter. The assertions pin 2 while sending, 3 after a failure and 1 after success.
 */
package net.garrimex.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.garrimex.Waits;
import net.garrimex.common.AppInfo;
import net.garrimex.common.ApiPath;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.stubs.HelpCenterServer;
import net.garrimex.ui.adapter.TaskReplyListAdapter;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import net.garrimex.ui.task.detail.TaskReplyDraft;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplyComposerTest {

    private HelpCenterServer server;
    private FragmentActivity activity;
    private TaskDetailFragment fragment;
    private TaskReplyListAdapter replies;

    @Before
    public void setUp() throws Exception {
        Waits.forgetClicks();
        server = HelpCenterServer.start();
        AppInfo.serverUrl = server.url();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResResolver.init(activity);
        Bundle args = new Bundle();
        args.putString("task_code", "TK1");
        fragment = TaskDetailFragment.newInstance(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(ResResolver.getViewId("garrimex_rv_reply"));
        replies = (TaskReplyListAdapter) list.getAdapter();
        // Waits for the task's existing replies to load, so lastReply later refers to messages
        // appended by the test and not to an empty list.
        Waits.until(() -> replies.getItemCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Dialog openSheet() throws Exception {
        Waits.forgetClicks();
        fragment.getView().findViewById(ResResolver.getViewId("garrimex_btn_reply")).performClick();
        // getLatestDialog returns the most recently shown dialog, so each call yields the sheet
        // that was just opened.
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T find(Dialog sheet, String name) {
        return sheet.findViewById(ResResolver.getViewId(name));
    }

    private static ViewGroup items(Dialog sheet) {
        return find(sheet, "garrimex_ll_task_reply_items");
    }

    /** Picks a local file through the attach tools, as the system picker would hand it back. */
    private void pick(Dialog sheet, String name) throws Exception {
        find(sheet, "garrimex_iv_attach").performClick();
        find(sheet, "garrimex_tv_pick_file").performClick();
        // Picking a file must start an ACTION_GET_CONTENT chooser for a result; the test answers
        // it with a file URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 2048 bytes so the upload has a non-empty file.
            out.write(new byte[2048]);
        }
        // Hands the chooser result back to the activity, which starts the draft item's upload.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits until the loading indicator on the newest draft item hides, whichever way the
        // upload ends; callers check the fail icon themselves.
        Waits.until(() -> find(items(sheet).getChildAt(items(sheet).getChildCount() - 1), "garrimex_loading_draft").getVisibility() == View.GONE);
    }

    /**
     * Overload for views inside a single draft item, as opposed to the whole sheet.
     */
    private static <T extends View> T find(View item, String name) {
        return item.findViewById(ResResolver.getViewId(name));
    }

    private Message lastReply() {
        List<Message> list = replies.getDataList();
        return list.get(list.size() - 1);
    }

    @Test
    public void sendFailRetry() throws Exception {
        Dialog sheet = openSheet();
        ((EditText) find(sheet, "garrimex_et_input")).setText("hello there");
        // The server refuses replies to a task it doesn't know.
        server.data.getJSONObject("tasks").remove("TK1");
        // The stub no longer has TK1, so this send is rejected.
        find(sheet, "garrimex_btn_send").performClick();
        // Status 2 is visible right after the click, before the request returns, so the message is
        // appended before the server answers.
        assertEquals(2, lastReply().getMsgStatus());
        Waits.until(() -> lastReply().getMsgStatus() != 2);
        // 3 is the status the message settles on after the rejection.
        assertEquals(3, lastReply().getMsgStatus());

        sheet = openSheet();
        // The failed text stays in the draft when the sheet is reopened.
        assertEquals("hello there", ((EditText) find(sheet, "garrimex_et_input")).getText().toString());
        sheet.dismiss();
        server.stop();
        // A fresh stub serves its own data again, including TK1, at a new URL, so serverUrl must
        // be updated before retrying.
        server = HelpCenterServer.start();
        AppInfo.serverUrl = server.url();
        RecyclerView list = fragment.getView().findViewById(ResResolver.getViewId("garrimex_rv_reply"));
        // The retry icon sits on the row of the last reply, the failed message.
        list.findViewHolderForAdapterPosition(replies.getItemCount() - 1).itemView
                .findViewById(ResResolver.getViewId("garrimex_iv_msg_retry")).performClick();
        Waits.until(() -> lastReply().getMsgStatus() == 1);
        assertEquals(1, lastReply().getMsgStatus());
        JSONArray stored = server.data.getJSONObject("tasks").getJSONObject("TK1").getJSONArray("replies");
        assertEquals("hello there", stored.getJSONObject(stored.length() - 1).getString("content"));
        // After a successful send the draft text is cleared.
        assertEquals("", ((EditText) find(openSheet(), "garrimex_et_input")).getText().toString());
    }

    @Test
    public void attachmentsUploadRetryDeleteAndSend() throws Exception {
        Dialog sheet = openSheet();
        pick(sheet, "report.pdf");
        View first = items(sheet).getChildAt(0);
        assertEquals(View.GONE, find(first, "garrimex_iv_draft_fail").getVisibility());

        String url = AppInfo.serverUrl;
        // The extra path makes the next upload fail, so the second item shows its fail icon.
        AppInfo.serverUrl = url + "/missing";
        pick(sheet, "notes.txt");
        View failed = items(sheet).getChildAt(1);
        assertEquals(View.VISIBLE, find(failed, "garrimex_iv_draft_fail").getVisibility());
        AppInfo.serverUrl = url;
        // With the URL restored, clicking the fail icon retries that upload.
        find(failed, "garrimex_iv_draft_fail").performClick();
        Waits.until(() -> find(items(sheet).getChildAt(1), "garrimex_iv_draft_fail").getVisibility() == View.GONE);
        find(items(sheet).getChildAt(1), "garrimex_iv_draft_delete").performClick();
        // Deleting the retried item leaves only report.pdf in the draft.
        assertEquals(1, items(sheet).getChildCount());

        // Closing and opening the sheet keeps the draft.
        ((EditText) find(sheet, "garrimex_et_input")).setText("see file");
        sheet.dismiss();
        Dialog reopened = openSheet();
        assertEquals(1, items(reopened).getChildCount());
        assertEquals("see file", ((EditText) find(reopened, "garrimex_et_input")).getText().toString());

        // Four more picks bring the draft to the cap: 1 + 4 = 5 files.
        for (int i = 0; i < 4; i++) {
            pick(reopened, "extra" + i + ".pdf");
        }
        // At the cap, no chooser is started and a toast formatted with the limit 5 appears
        // instead.
        find(reopened, "garrimex_tv_pick_file").performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(String.format(ResResolver.getString("garrimex_max_file_limit_android"), "5"), ShadowToast.getTextOfLatestToast());

        Waits.tap(find(reopened, "garrimex_btn_send"));
        Waits.until(() -> !server.received(ApiPath.TASK_REPLY).isEmpty());
        JSONArray attachments = server.received(ApiPath.TASK_REPLY).get(0).getJSONArray("attachments");
        // All five files go in one reply request, in pick order, so report.pdf comes first.
        assertEquals(5, attachments.length());
        assertEquals("report.pdf", attachments.getJSONObject(0).getString("filename"));
        // Each attachment URL points under the stub's /files/ path at the restored URL, so the URL
        // sent is the one the upload returned.
        assertTrue(attachments.getJSONObject(0).getString("url").startsWith(url + "/files/"));
        Waits.until(() -> lastReply().getMsgStatus() == 1);
        // Once the send succeeds, the sheet reopens with no draft items.
        assertEquals(0, items(openSheet()).getChildCount());
    }

    @Test
    public void leavingTheScreenDropsTheDraft() throws Exception {
        Dialog sheet = openSheet();
        pick(sheet, "report.pdf");
        ((EditText) find(sheet, "garrimex_et_input")).setText("unsent");
        sheet.dismiss();
        // Reads the private fields replyComposer and draft by name, so renaming either field
        // breaks this test.
        java.lang.reflect.Field composer = TaskDetailFragment.class.getDeclaredField("replyComposer");
        composer.setAccessible(true);
        // Taken before the removal so that the same composer object can be inspected afterwards.
        Object replyComposer = composer.get(fragment);
        // Removing the fragment is what the test expects to empty the draft's text and items.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        java.lang.reflect.Field field = replyComposer.getClass().getDeclaredField("draft");
        field.setAccessible(true);
        TaskReplyDraft draft = (TaskReplyDraft) field.get(replyComposer);
        assertEquals("", draft.getText());
        assertTrue(draft.getItems().isEmpty());
    }
}
