/*
 * Drives MessageListAdapter inside a Robolectric activity and checks each kind of chat row by
 * binding it and working its views. The rows covered are bot rows with links, retry and
 * evaluation, intent cards, file, image, user and hint rows, and long-press actions with read
 * receipts. row() replaces the adapter's data, idles the main looper so the RecyclerView lays out,
 * and returns the view at position 0. Adapter callbacks are logged as strings in events, so tests
 * check both what fired and in what order. Some tests switch static flags in AppInfo and
 * CommonConfig and turn them back off before they finish.
 */
package net.garrimex.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Selection;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garrimex.common.AppInfo;
import net.garrimex.common.CommonConfig;
import net.garrimex.common.ApiPath;
import net.garrimex.data.logic.cs.rpa.factory.MessageFactory;
import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.stubs.HelpCenterServer;
import net.garrimex.ui.adapter.cs.agent.SmartIntentCardAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.widget.GarriMexEvaluateButtonView;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    /**
     * Created fresh in setUp for every test.
     */
    private FragmentActivity activity;
    private RecyclerView list;
    private MessageListAdapter adapter;
    /**
     * Callback log with one string per wrapper call; tests compare it by index or as a whole list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        net.garrimex.Waits.forgetClicks();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResResolver.init(activity);
        Fragment fragment = new Fragment();
        // The adapter takes a fragment. commitNow attaches it synchronously, so it is already
        // added when the adapter is built.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "rows").commitNow();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MessageListAdapter(activity, fragment);
        // Each callback is recorded as "kind payload" so that assertions can compare exact
        // strings.
        adapter.setOnAdapterEventWrapper(new OnAdapterEventWrapper() {
            @Override
            public void onUrlClicked(boolean isForm, String url) {
                events.add("url " + url);
            }

            @Override
            public void onMessageQuoted(Message message) {
                events.add("quote " + message.getContent());
            }

            @Override
            public void onMessageTranslated(Message message) {
                events.add("translate " + message.getContent());
            }

            @Override
            public void onRetrySendingMessage(int position, Message message) {
                events.add("retry " + position + " " + message.getMsgStatus());
            }
        });
        list.setAdapter(adapter);
        // The list becomes the activity's content so that it is measured and laid out when the
        // looper idles.
        activity.setContentView(list);
    }

    /** Past the double-tap window of the last click. */
    private static void later() {
        // Two seconds of main-looper time pass, so the next click is not taken as the second half
        // of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }


    private View row(JSONObject... messages) {
        List<Message> items = new ArrayList<>();
        for (JSONObject json : messages) {
            // Each JSON object goes through MessageFactory, so the row type follows the message's
            // msgType and role.
            items.add(MessageFactory.createMessage(json));
        }
        // Each call replaces the list, so position 0 always holds the first message passed in.
        adapter.update(items, true);
        // Idling lets the RecyclerView bind and lay out the rows before one is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static <T extends View> T find(View row, String name) {
        // Views are found by resource name, resolved to an id through ResResolver.
        return row.findViewById(ResResolver.getViewId(name));
    }

    private static String text(View row, String name) {
        return ((TextView) find(row, name)).getText().toString();
    }

    private static JSONObject message(int type, String content) throws Exception {
        // Every message gets timestamp 1000 unless a test overrides it; the read-receipt checks
        // depend on this value.
        return new JSONObject().put("msgType", type).put("content", content).put("timestamp", 1000L);
    }

    @Test
    public void botRowWithLinksAndEvaluation() throws Exception {
        // The stub server receives the feedback posted by the evaluate button.
        HelpCenterServer server = HelpCenterServer.start();
        AppInfo.serverUrl = server.url();
        View row = row(message(100, "answer").put("role", "bot").put("nickname", "Bot").put("isDisplayAIIcon", true)
                .put("msgStatus", 3).put("showFeedback", true)
                .put("externalUrl", new JSONObject().put("title", "More").put("link", "https://e.com/more"))
                .put("selfService", new JSONObject().put("url", "https://e.com/self").put("enableSend", false)));
        // The bot message is read back from the adapter so that its feedback can be polled after
        // the click.
        BotMessage bot = (BotMessage) adapter.getDataList().get(0);
        assertEquals("Bot", text(row, "garrimex_tv_nickname"));
        assertEquals(ResResolver.getString("garrimex_ai_generated"), text(row, "garrimex_tv_ai_badge"));
        // msgStatus 3 on a bot message shows the retry icon and hides the sending indicator.
        assertEquals(View.VISIBLE, find(row, "garrimex_iv_msg_retry").getVisibility());
        assertEquals(View.GONE, find(row, "garrimex_iv_msg_sending").getVisibility());
        LinearLayout container = find(row, "garrimex_message_container");
        // The container's children, in order, are the rich text, the external link and the
        // self-service entry.
        assertEquals("answer", ((TextView) container.getChildAt(0)).getText().toString());
        container.getChildAt(1).performClick();
        // The external link goes through the wrapper's onUrlClicked.
        assertEquals("url https://e.com/more", events.get(0));
        container.getChildAt(2).performClick();
        // Self-service opens its URL by starting an activity directly, without going through the
        // wrapper.
        assertEquals("https://e.com/self", shadowOf(activity).getNextStartedActivity().getDataString());

        find(row, "garrimex_iv_msg_retry").performClick();
        // The wrapper sees status 2 rather than 3, so the row changes the message's status before
        // it reports the retry.
        assertEquals("retry 0 2", events.get(1));

        GarriMexEvaluateButtonView evaluate = find(row, "garrimex_evaluate_view");
        assertEquals(View.VISIBLE, evaluate.getVisibility());
        // The first evaluate button sends feedback 1. The value on the message updates in the
        // background, so the loop polls for it while idling the looper.
        evaluate.getChildAt(0).performClick();
        for (int i = 0; i < 500 && bot.getUserFeedback() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, bot.getUserFeedback());
        JSONObject sent = server.received(ApiPath.BOT_FEEDBACK).get(0);
        assertEquals(1, sent.getInt("feedback"));
        // pointMessageId is the message's timestamp as a string.
        assertEquals(String.valueOf(bot.getTimestamp()), sent.getString("pointMessageId"));
        // The server is stopped here because the remaining checks make no requests.
        server.stop();

        row = row(message(100, "old").put("role", "bot").put("showFeedback", true));
        // Marking the bound message as pulled from history and rebinding hides the evaluate
        // buttons even though showFeedback is true.
        adapter.getDataList().get(0).setFromPullHistory(true);
        adapter.notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, find(list.findViewHolderForAdapterPosition(0).itemView, "garrimex_evaluate_view").getVisibility());
        // The reused row shows the buttons again for a live message that asks for them.
        row = row(message(100, "new").put("role", "bot").put("showFeedback", true));
        assertEquals(View.VISIBLE, find(row, "garrimex_evaluate_view").getVisibility());
    }

    @Test
    public void intentCardMenus() throws Exception {
        // Orders has a nested intentList and Other has none, so only Orders can open a second
        // level.
        JSONArray intents = new JSONArray()
                .put(new JSONObject().put("intentName", "Orders").put("intentList",
                        new JSONArray().put(new JSONObject().put("intentName", "Refund"))))
                .put(new JSONObject().put("intentName", "Other"));
        final List<String> picked = new ArrayList<>();
        SmartIntentCardAdapter cards = new SmartIntentCardAdapter(activity, null);
        cards.setOnIntentCardEventListener(new SmartIntentCardAdapter.OnIntentCardEventListener() {
            @Override
            public void onIntentSelected(IntentEntity intentEntity) {
                picked.add(intentEntity.getIntentName());
            }

            @Override
            public void onCardStateChanged(int position, net.garrimex.data.model.rpa.msg.SmartIntentCardMessage msg) {
                adapter.notifyItemChanged(position);
            }
        });
        // The card adapter is added as delegate 2, so intent-card messages are bound by it. Its
        // listener asks the list to rebind whenever the card changes.
        adapter.addItemViewDelegate(2, cards);
        View row = row(new JSONObject().put("msgType", 4).put("intents", intents));
        LinearLayout items = find(row, "garrimex_ll_intent_list");
        assertEquals(2, items.getChildCount());
        // An intent without a sub-list shows no next arrow.
        assertEquals(View.GONE, find(items.getChildAt(1), "garrimex_iv_next").getVisibility());
        items.getChildAt(0).performClick();
        // Clicking Orders opens its sub-list in the same card. Waiting past the double-tap window
        // lets the next click count.
        later();
        // The row is fetched again because onCardStateChanged rebinds it.
        row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Orders", text(row, "garrimex_tv_title"));
        items = find(row, "garrimex_ll_intent_list");
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        // Refund has no sub-list, so clicking it selects the intent instead of opening another
        // level.
        assertEquals(Arrays.asList("Refund"), picked);
        // Clicking the title goes back to the top level, which shows both intents again after the
        // looper idles.
        find(row, "garrimex_rl_title").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(2, ((LinearLayout) find(row, "garrimex_ll_intent_list")).getChildCount());
    }

    @Test
    public void fileImageUserAndHintRows() throws Exception {
        // A fileSize of 3072 bytes shows as 3072 / 1024 = "3.0 KB".
        View file = row(message(204, "https://e.com/f/report.pdf").put("fileName", "report.pdf").put("fileSize", 3072));
        assertEquals("report.pdf", text(file, "garrimex_tv_file_name"));
        assertEquals("3.0 KB", text(file, "garrimex_tv_file_size"));
        // Tapping the file opens PreviewActivity with a PreviewInfo extra, while the download icon
        // starts an activity on the raw file URL.
        find(file, "garrimex_rl_file_container").performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        PreviewInfo info = (PreviewInfo) preview.getSerializableExtra(PreviewActivity.EXTRA_PREVIEW_INFO);
        assertEquals("report.pdf", info.fileName);
        find(file, "garrimex_iv_download").performClick();
        assertEquals("https://e.com/f/report.pdf", shadowOf(activity).getNextStartedActivity().getDataString());

        // An image message row contains the image holder view.
        View image = row(message(201, "https://e.com/p.png"));
        assertTrue(find(image, "garrimex_iv_holder") != null);
        View user = row(message(200, "hi there"));
        LinearLayout container = find(user, "garrimex_message_container");
        assertEquals("hi there", ((TextView) container.getChildAt(0)).getText().toString());

        // Hint rows: msgType 3 is a bare TextView with the switched-to-agent text, and msgType 6
        // is hidden.
        assertEquals(ResResolver.getString("garrimex_switched_to_agent"), ((TextView) row(message(3, ""))).getText().toString());
        assertEquals(View.GONE, row(message(6, "")).getVisibility());
        // A msgType 1 row whose content is not numeric is hidden, while one with numeric content
        // is shown.
        assertEquals(View.GONE, row(message(1, "not a time")).getVisibility());
        assertEquals(View.VISIBLE, row(message(1, "1700000000000")).getVisibility());
    }

    @Test
    public void longPressActionsAndReadReceipt() throws Exception {
        // Translation and read receipts are switched on so that the translate menu item and the
        // status label appear.
        AppInfo.translateEnabled = true;
        CommonConfig.DisplayConfig.readReceiptEnabled = true;
        CommonConfig.DisplayConfig.readReceiptEnabledTime = 1000L;
        View row = row(message(100, "agent words").put("role", "agent"));
        View bubble = find(row, "garrimex_agent_message_root");
        String[] expected = {"quote agent words", "translate agent words"};
        // Item ids 1001 to 1004 each get their own long press and popup, and every popup offers
        // all four actions.
        for (int item = 1001; item <= 1004; item++) {
            bubble.performLongClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            assertEquals(4, menu.getMenu().size());
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text on the clipboard.
        assertEquals("agent words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TextView rich = (TextView) ((LinearLayout) find(row, "garrimex_message_container")).getChildAt(0);
        // Select-all leaves the selection end at the text's length.
        assertEquals(rich.getText().length(), Selection.getSelectionEnd(rich.getText()));
        // Only quote and translate go through the wrapper, in ascending id order; copy and
        // select-all act without a callback.
        assertEquals(Arrays.asList(expected), events);
        AppInfo.translateEnabled = false;

        View user = row(message(200, "read me"));
        // With readReceiptEnabledTime at 1000, a user message whose timestamp is 1000 shows as
        // read.
        assertEquals(ResResolver.getString("garrimex_message_read"), text(user, "garrimex_tv_msg_read_status"));
        user = row(message(200, "later").put("timestamp", 2000L));
        // A message at timestamp 2000, later than the configured time, shows as unread.
        assertEquals(ResResolver.getString("garrimex_message_unread"), text(user, "garrimex_tv_msg_read_status"));
        CommonConfig.DisplayConfig.readReceiptEnabled = false;
        // With read receipts off, the status label is hidden.
        assertEquals(View.GONE, find(row(message(200, "x")), "garrimex_tv_msg_read_status").getVisibility());
    }
}
