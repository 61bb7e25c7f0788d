/*
 * Runs HistoryConversationDetailFragment against a stub help-center server and checks paging, the
 * loading state, the rating card and link taps within one ticket's history. Each test seeds or
 * edits the stub's JSON data, opens the fragment with a ticket id, waits for the adapter to fill,
 * and then works with rows looked up by adapter position. The test registers itself on the default
 * EventBus to capture PageHoppingEvents. tearDown unregisters it and stops the server, so no
 * subscriber or socket carries over into the next test.
 */
package net.garrimex.ui.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.Waits;
import net.garrimex.common.AppInfo;
import net.garrimex.common.ApiPath;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.rpa.msg.RatingCollectionCardMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.stubs.HelpCenterServer;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.utils.ResResolver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {

    /**
     * Started fresh in setUp for every test.
     */
    private HelpCenterServer server;
    private FragmentActivity activity;
    /**
     * PageHoppingEvents received while the fragment runs, in the order they were posted.
     */
    private final List<PageHoppingEvent> hops = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HelpCenterServer.start();
        // The fragment's requests go to the stub through AppInfo.serverUrl.
        AppInfo.serverUrl = server.url();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResResolver.init(activity);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onHop(PageHoppingEvent event) {
        hops.add(event);
    }

    private HistoryConversationDetailFragment open(String ticketId) {
        Bundle args = new Bundle();
        // The ticket id travels in the fragment arguments under this key. A null id is allowed and
        // is tested.
        args.putString("history_detail_ticket_id", ticketId);
        HistoryConversationDetailFragment fragment = HistoryConversationDetailFragment.newInstance(args);
        // commitNow creates the view synchronously, so the helpers below can look up its children
        // straight away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static RecyclerView list(HistoryConversationDetailFragment fragment) {
        // Rows are reached through the fragment's own RecyclerView, found by resource name.
        return fragment.getView().findViewById(ResResolver.getViewId("garrimex_rv_msg_list"));
    }

    private static MessageListAdapter adapter(HistoryConversationDetailFragment fragment) {
        return (MessageListAdapter) list(fragment).getAdapter();
    }

    @Test
    public void pagesOfOneTicket() throws Exception {
        // Twenty older messages are appended to the stub's seeded ticket, with timestamps
        // 1600000000000 + 0 through 1600000000000 + 19.
        JSONArray messages = server.data.getJSONObject("tickets").getJSONObject("T1001").getJSONArray("messages");
        for (int i = 0; i < 20; i++) {
            messages.put(new JSONObject().put("msgType", 200).put("timestamp", 1600000000000L + i).put("content", "old " + i));
        }
        HistoryConversationDetailFragment fragment = open("T1001");
        View refresh = fragment.getView().findViewById(ResResolver.getViewId("garrimex_refresh_layout"));
        // The refresh layout stays invisible until the first page has loaded.
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        Waits.until(() -> adapter(fragment).getItemCount() > 0);
        List<Message> shown = adapter(fragment).getDataList();
        assertEquals(20, shown.size());
        // The first page holds 20 items starting at "old 7", which leaves "old 0" to "old 6" for
        // the next page.
        assertEquals("old 7", shown.get(0).getContent());
        // The last item is the rating card, and the list is scrolled to it at position 19.
        assertTrue(shown.get(19) instanceof RatingCollectionCardMessage);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(19, ((LinearLayoutManager) list(fragment).getLayoutManager()).findLastVisibleItemPosition());

        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull gesture would call it.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout) refresh).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(refresh)).onRefresh();
        Waits.until(() -> adapter(fragment).getItemCount() > 20);
        // shown is the adapter's live list. The seven older messages are put in front, giving 20 +
        // 7 = 27, with "old 0" at the top and "old 7" now at index 7.
        assertEquals(27, shown.size());
        assertEquals("old 0", shown.get(0).getContent());
        assertEquals("old 7", shown.get(7).getContent());
        // Loading the older page turns the refreshing state off.
        assertFalse(((SwipeRefreshLayout) refresh).isRefreshing());
        // The second request sends the oldest shown message's time, 1600000000000 + 7, as
        // messageTime.
        assertEquals(1600000000000L, server.received(ApiPath.TICKET_HISTORY).get(1).getLong("messageTime") - 7);
    }

    @Test
    public void noTicketOrFailureClearsLoading() throws Exception {
        HistoryConversationDetailFragment fragment = open(null);
        // Without a ticket id, the layout is shown at once.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(ResResolver.getViewId("garrimex_refresh_layout")).getVisibility());
        HistoryConversationDetailFragment missing = open("NO-SUCH-TICKET");
        View refresh = missing.getView().findViewById(ResResolver.getViewId("garrimex_refresh_layout"));
        Waits.until(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // Only one request was made in total, for the missing ticket, so a null id sends none.
        assertEquals(1, server.received(ApiPath.TICKET_HISTORY).size());
        // A failed load leaves the list empty and still makes the layout visible.
        assertEquals(0, adapter(missing).getItemCount());
    }

    @Test
    public void ratingCard() throws Exception {
        HistoryConversationDetailFragment fragment = open("T1001");
        Waits.until(() -> adapter(fragment).getItemCount() > 0);
        int last = adapter(fragment).getItemCount() - 1;
        RatingCollectionCardMessage card = (RatingCollectionCardMessage) adapter(fragment).getDataList().get(last);
        View row = list(fragment).findViewHolderForAdapterPosition(last).itemView;
        View submit = row.findViewById(ResResolver.getViewId("garrimex_btn_rating_submit"));
        // Submitting before a star is chosen only shows a toast asking for a rating.
        submit.performClick();
        assertEquals(ResResolver.getString("garrimex_rate_request"), ShadowToast.getTextOfLatestToast());

        LinearLayout stars = row.findViewById(ResResolver.getViewId("garrimex_ll_rating_stars"));
        // Clicking the second star offers two options; the row is fetched again after the rebind.
        stars.getChildAt(1).performClick();
        Waits.until(() -> true);
        row = list(fragment).findViewHolderForAdapterPosition(last).itemView;
        LinearLayout options = row.findViewById(ResResolver.getViewId("garrimex_ll_rating_options"));
        assertEquals(2, options.getChildCount());
        ((EditText) row.findViewById(ResResolver.getViewId("garrimex_et_rating_feedback"))).setText("too slow");
        row.findViewById(ResResolver.getViewId("garrimex_btn_rating_submit")).performClick();
        // Feedback text alone is not enough to submit; with no option checked, the toast asks for
        // one.
        assertEquals(ResResolver.getString("garrimex_select_option"), ShadowToast.getTextOfLatestToast());
        ((CheckBox) options.getChildAt(1)).setChecked(true);

        // A new star clears the options and the feedback.
        ((LinearLayout) row.findViewById(ResResolver.getViewId("garrimex_ll_rating_stars"))).getChildAt(0).performClick();
        // The reset applies to the card's model at once, before any rebind.
        assertTrue(card.getSelectedOptionIds().isEmpty());
        assertEquals("", card.getInputFeedback());
        Waits.until(() -> true);
        row = list(fragment).findViewHolderForAdapterPosition(last).itemView;
        ((CheckBox) ((LinearLayout) row.findViewById(ResResolver.getViewId("garrimex_ll_rating_options"))).getChildAt(0)).setChecked(true);
        row.findViewById(ResResolver.getViewId("garrimex_btn_rating_submit")).performClick();
        // Submitting locks the card immediately, before the server replies.
        assertFalse(card.getCard().isInteractive());
        Waits.until(() -> !server.received(ApiPath.TICKET_HISTORY_RATE).isEmpty());
        JSONObject sent = server.received(ApiPath.TICKET_HISTORY_RATE).get(0);
        // Clicking star child 0 sends star 1, and the option id comes from the stub's data for
        // this card.
        assertEquals(1, sent.getInt("star"));
        assertEquals("slow", sent.getJSONArray("optionIds").getString(0));
        row = list(fragment).findViewHolderForAdapterPosition(last).itemView;
        // Once the card is submitted, the submit button is hidden.
        assertEquals(View.GONE, row.findViewById(ResResolver.getViewId("garrimex_btn_rating_submit")).getVisibility());
        // The stub also marks its stored copy of the card as submitted.
        JSONObject stored = server.data.getJSONObject("tickets").getJSONObject("T1001").getJSONArray("messages")
                .getJSONObject(6).getJSONObject("card");
        assertTrue(stored.getBoolean("submitted"));
    }

    @Test
    public void refusedRatingToastsTheServersMessage() throws Exception {
        HistoryConversationDetailFragment fragment = open("T1001");
        Waits.until(() -> adapter(fragment).getItemCount() > 0);
        int last = adapter(fragment).getItemCount() - 1;
        View row = list(fragment).findViewHolderForAdapterPosition(last).itemView;
        ((LinearLayout) row.findViewById(ResResolver.getViewId("garrimex_ll_rating_stars"))).getChildAt(4).performClick();
        Waits.until(() -> true);
        // Removing the ticket after the card has loaded makes the stub fail the rate request.
        server.data.getJSONObject("tickets").remove("T1001");
        list(fragment).findViewHolderForAdapterPosition(last).itemView
                .findViewById(ResResolver.getViewId("garrimex_btn_rating_submit")).performClick();
        // The toast shows the server's error text unchanged, here org.json's message for the
        // missing key.
        Waits.until(() -> "No value for T1001".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No value for T1001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlTaps() throws Exception {
        // A one-message ticket whose text holds a form link, a file link and a page link, in that
        // order.
        server.data.getJSONObject("tickets").put("T2", new JSONObject().put("messages", new JSONArray().put(new JSONObject()
                .put("msgType", 100).put("timestamp", 1L)
                .put("content", "form https://e.com/f?a=1&formUrlTitle=F doc https://e.com/doc.pdf page https://e.com/page"))));
        HistoryConversationDetailFragment fragment = open("T2");
        Waits.until(() -> adapter(fragment).getItemCount() > 0);
        LinearLayout container = list(fragment).findViewHolderForAdapterPosition(0).itemView
                .findViewById(ResResolver.getViewId("garrimex_message_container"));
        TextView text = (TextView) container.getChildAt(0);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // In history, a form link is not opened; tapping it shows a toast saying the form link is
        // invalid.
        links[0].onClick(text);
        assertEquals(ResResolver.getString("garrimex_form_link_invalid"), ShadowToast.getTextOfLatestToast());
        // A link ending in .pdf opens PreviewActivity.
        links[1].onClick(text);
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A plain link posts a PageHoppingEvent with page type 1009 and the URL under intent_url.
        links[2].onClick(text);
        assertEquals(1009, hops.get(0).pageType);
        assertEquals("https://e.com/page", hops.get(0).bundle.getString("intent_url"));
    }
}
