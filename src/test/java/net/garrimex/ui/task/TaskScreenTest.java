/*
 * Opens the task detail fragment for tasks kept in the stub's data and checks what it renders:
 * status badge or step view, content, replies, the resolve-then-evaluate flow, a failed load and
 * urging. Tests edit a task's JSON before calling open. They read the same data afterwards to see
 * what the screen's requests stored. open adds a new fragment and waits until content rows appear
 * or a toast shows, so it returns for both loaded and failed tasks.
 */
package net.garrimex.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.garrimex.Waits;
import net.garrimex.common.AppInfo;
import net.garrimex.common.ApiPath;
import net.garrimex.stubs.HelpCenterServer;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import net.garrimex.ui.task.widget.TaskEvaluateServiceView;
import net.garrimex.ui.task.widget.TaskRevolveConfirmView;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {

    private HelpCenterServer server;
    /**
     * Kept so tearDown can take the first activity through pause, stop and destroy.
     */
    private ActivityController<FragmentActivity> host;
    private FragmentActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = HelpCenterServer.start();
        AppInfo.serverUrl = server.url();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        ResResolver.init(activity);
    }

    /** The host leaves the screen as a user would, which must not throw. */
    @After
    public void tearDown() {
        server.stop();
        // Runs the full exit sequence after every test, including one whose load failed.
        host.pause().stop().destroy();
    }

    private void open(String taskCode) throws InterruptedException {
        Bundle args = new Bundle();
        args.putString("task_code", taskCode);
        TaskDetailFragment fragment = TaskDetailFragment.newInstance(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        // Either condition ends the wait: a failed load shows a toast and never adds content rows.
        Waits.until(() -> ((ViewGroup) view("garrimex_ll_task_content")).getChildCount() > 0
                || ShadowToast.getLatestToast() != null);
    }

    private <T extends View> T view(String name) {
        return root.findViewById(ResResolver.getViewId(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private JSONObject task(String code) throws Exception {
        return server.data.getJSONObject("tasks").getJSONObject(code);
    }

    @Test
    public void showsTheTask() throws Exception {
        // With mode 0 the screen shows the text badge and hides the step view.
        task("TK1").put("statusListViewMode", 0);
        open("TK1");
        assertEquals("In progress", text("garrimex_tv_status_badge"));
        assertEquals(View.GONE, view("garrimex_step_view").getVisibility());
        // The expected time is DateFormatUtil's rendering of 1700000000000 with a null second
        // argument, so it follows the test machine's formatting.
        assertEquals(DateFormatUtil.dateFormat(1700000000000L, null), text("garrimex_tv_task_time"));
        assertEquals("Please change the delivery address of order 4417 to 5 Elm Street.",
                ((TextView) ((LinearLayout) view("garrimex_ll_task_content")).getChildAt(0)).getText().toString());
        assertEquals(1, ((RecyclerView) view("garrimex_rv_reply")).getAdapter().getItemCount());
        assertEquals(View.GONE, view("garrimex_tv_reply_empty").getVisibility());
        assertEquals(View.VISIBLE, view("garrimex_btn_reply").getVisibility());

        // With mode 1 and no replies, the second open should show steps in place of the badge,
        // plus the empty-replies label.
        task("TK1").put("statusListViewMode", 1).put("replies", new org.json.JSONArray());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        open("TK1");
        assertEquals(View.GONE, view("garrimex_tv_status_badge").getVisibility());
        LinearLayout steps = view("garrimex_step_view");
        // Three step rows; the second one carries the in-progress label with its duration.
        assertEquals(3, steps.getChildCount());
        assertTrue(((TextView) steps.getChildAt(1)).getText().toString().contains("In progress (for 2 h)"));
        assertEquals(View.VISIBLE, view("garrimex_tv_reply_empty").getVisibility());
    }

    @Test
    public void resolveThenEvaluate() throws Exception {
        open("TK2");
        // TK2 has no reply button, and the empty label is still laid out below the reply title.
        assertEquals(View.GONE, view("garrimex_btn_reply").getVisibility());
        assertTrue(view("garrimex_tv_reply_empty").getTop() >= view("garrimex_tv_reply_title").getBottom());
        ViewGroup bottom = view("garrimex_bottom_container");
        TaskRevolveConfirmView confirm = (TaskRevolveConfirmView) bottom.getChildAt(0);
        ((ViewGroup) confirm.getChildAt(1)).getChildAt(0).performClick();
        // After the resolve confirmation, the same slot holds the evaluation view.
        TaskEvaluateServiceView evaluate = (TaskEvaluateServiceView) bottom.getChildAt(0);
        ((ViewGroup) evaluate.getChildAt(1)).getChildAt(3).performClick();
        ((EditText) evaluate.getChildAt(2)).setText("quick help");
        // The fourth star (index 3) is expected to store rate 4; this click submits the rating and
        // the comment.
        evaluate.getChildAt(3).performClick();
        // Submitting removes the evaluation view and leaves the bottom container empty.
        assertEquals(0, bottom.getChildCount());
        RecyclerView replies = view("garrimex_rv_reply");
        assertEquals(1, replies.getAdapter().getItemCount());
        // Waits for the evaluate request so that the stored fields below are already written.
        Waits.until(() -> !server.received(ApiPath.TASK_EVALUATE).isEmpty());
        assertTrue(replies.getTop() >= view("garrimex_tv_reply_title").getBottom());
        assertTrue(task("TK2").getBoolean("resolved"));
        assertTrue(task("TK2").getBoolean("evaluated"));
        assertEquals(4, task("TK2").getInt("rate"));
        assertEquals("quick help", task("TK2").getString("evaluation"));
    }

    @Test
    public void aTaskThatFailsToLoadShowsNoControls() throws Exception {
        // TK404 is not in the stub's data, so loading fails with the network error toast and no
        // controls.
        open("TK404");
        assertEquals(ResResolver.getString("garrimex_network_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view("garrimex_btn_reply").getVisibility());
        assertEquals(View.GONE, view("garrimex_v_evaluate").getVisibility());
    }

    @Test
    public void urgingIsDebouncedAndCounted() throws Exception {
        open("TK1");
        ViewGroup buttons = (ViewGroup) ((ViewGroup) view("garrimex_v_evaluate")).getChildAt(1);
        buttons.getChildAt(1).performClick();
        buttons.getChildAt(1).performClick();
        buttons.getChildAt(1).performClick();
        // Advances the main looper 600 ms so that the three quick taps settle into a single
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Waits.until(() -> !server.received(ApiPath.TASK_URGE).isEmpty());
        assertEquals(1, server.received(ApiPath.TASK_URGE).size());
        // One urge request, yet the stored badFeedbackNum is 3 after three taps.
        assertEquals(3, task("TK1").getInt("badFeedbackNum"));
    }
}
