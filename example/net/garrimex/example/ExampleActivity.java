/*
 * Shows one SDK fragment under a title line that follows UpdateTitleEvent posts, after filling the
 * SDK's static settings from the intent and from fixed values. onCreate first sets ResResolver,
 * AppInfo and UserSession. It then builds the title above a container, registers for events, and
 * picks and commits the fragment named by the screen extra. onPostCreate later hands the AI search
 * screen its query, and onDestroy unregisters from EventBus to pair with the register in onCreate.
 */
package net.garrimex.example;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.garrimex.common.AppInfo;
import net.garrimex.common.UserSession;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.ui.cs.HistoryConversationDetailFragment;
import net.garrimex.ui.faq.FaqAISearchFragment;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import net.garrimex.ui.wrapper.FaqEventListenerWrapper;
import net.garrimex.utils.ResResolver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The example host app: sets the SDK's settings, shows the screen its intent names and the titles
 * the screens post.
 */
public class ExampleActivity extends FragmentActivity {

    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_QUERY = "query";

    public static final String SCREEN_HISTORY = "history";
    public static final String SCREEN_AI_SEARCH = "ai_search";
    public static final String SCREEN_TASK = "task";

    TextView title;
    private FaqAISearchFragment search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ResResolver is initialised before the fragments that look views up by name are created.
        ResResolver.init(this);
        // Settings are written before any fragment exists, since HttpClient reads
        // AppInfo.serverUrl each time it builds a request URL.
        AppInfo.serverUrl = getIntent().getStringExtra(EXTRA_SERVER);
        AppInfo.appId = "example-app";
        UserSession.userId = "u-42";
        UserSession.userName = "Sam";
        UserSession.accessToken = "example-token";

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        root.addView(title);
        FrameLayout container = new FrameLayout(this);
        // A generated id gives the fragment transaction below a container id to add into.
        container.setId(View.generateViewId());
        // Height 0 with weight 1 gives the container all the height left under the title.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Registered before the fragment is committed, so a title posted while the screen is being
        // created already reaches onTitle.
        EventBus.getDefault().register(this);

        Bundle args = new Bundle();
        // The three checks read the same extra, so at most one matches; with no screen extra or an
        // unknown one, screen stays null and the container stays empty.
        Fragment screen = null;
        if (SCREEN_HISTORY.equals(getIntent().getStringExtra(EXTRA_SCREEN))) {
            args.putString("history_detail_ticket_id", getIntent().getStringExtra(EXTRA_ID));
            screen = HistoryConversationDetailFragment.newInstance(args);
        }
        // The AI search screen gets the still empty args and a listener that only reports the
        // contact tap in the title; its query follows in onPostCreate.
        if (SCREEN_AI_SEARCH.equals(getIntent().getStringExtra(EXTRA_SCREEN))) {
            search = FaqAISearchFragment.newInstance(args);
            search.setFaqFlowListener(new FaqEventListenerWrapper() {
                @Override
                public void onIntentToCustomerService(Bundle bundle, boolean isAddToBackStack) {
                    title.setText("Tapped: contact us");
                }
            });
            screen = search;
        }
        if (SCREEN_TASK.equals(getIntent().getStringExtra(EXTRA_SCREEN))) {
            args.putString("task_code", getIntent().getStringExtra(EXTRA_ID));
            screen = TaskDetailFragment.newInstance(args);
        }
        if (screen != null) {
            // commitNow runs the transaction before onCreate returns, so the fragment is already
            // added when onPostCreate posts the query.
            getSupportFragmentManager().beginTransaction().add(container.getId(), screen).commitNow();
        }
    }

    /**
     * The search screen gets the query once it shows: it drops an answer that arrives while it is
     * not on the window, and a post to the decor view runs only after the window is attached.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // search is set only when the intent asked for the AI search screen.
        if (search != null) {
            getWindow().getDecorView().post(() -> search.onQuery(getIntent().getStringExtra(EXTRA_QUERY)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitle(UpdateTitleEvent event) {
        // Runs on the main thread, as the subscription asks, so the TextView may be touched
        // whichever thread posted the event.
        title.setText(event.title);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
