/*
 * Shows the message history of one ticket, with the ticket id and an optional entry source read
 * from the fragment arguments. The first load asks the presenter for the newest page and replaces
 * the list. Each pull-to-refresh asks for an older page, using earliestMessageTime as the cursor,
 * and inserts it. onHistoryDetailLoaded and onHistoryDetailFailed take a fetch's outcome along
 * with its refresh flag, clearing the loadingMore guard and the spinner. Rating cards in the
 * history can still be rated and submitted, and URL taps go to a toast, a file preview or a page
 * event.
 */
package net.garrimex.ui.cs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import net.garrimex.common.CommonConfig;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.data.event.LoadingElvaEvent;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.SearchViewVisibilityChangeEvent;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.data.logic.cs.HistoryConversationDetailPresenter;
import net.garrimex.data.model.rpa.msg.RatingCollectionCardMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.track.statistic.HelpCenterAnalytics;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.adapter.cs.agent.RatingCollectionCardAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.widget.GarriMexChatRecyclerView;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;

public class HistoryConversationDetailFragment extends BaseCSFragment<HistoryConversationDetailPresenter> {

    /**
     * Number of messages requested per fetch, both for the first page and for each older page.
     */
    private static final int PAGE_SIZE = 20;

    private SwipeRefreshLayout refreshLayout;
    private GarriMexChatRecyclerView rvMsgList;
    private MessageListAdapter adapter;

    private String ticketId;
    @Nullable
    private String taskListEntrySource;
    /**
     * Cursor for paging backwards: the smallest positive message timestamp seen so far, 0 until a
     * page supplies one, and sent as lastMessageTime on each pull-to-refresh.
     */
    private long earliestMessageTime;
    /**
     * True only while a pull-to-refresh fetch is in flight; the first load leaves it false.
     */
    private boolean loadingMore;

    public static HistoryConversationDetailFragment newInstance(Bundle args) {
        HistoryConversationDetailFragment fragment = new HistoryConversationDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_history_conversation_detail");
    }

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        this.ticketId = bundle.getString("history_detail_ticket_id");
        this.taskListEntrySource = bundle.getString("task_list_entry_source");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_refresh_layout");
    }

    @Override
    protected void initEventAndData(View rootView) {
        refreshLayout = get("garrimex_refresh_layout");
        rvMsgList = get("garrimex_rv_msg_list");
        rvMsgList.setBackgroundColor(Color.TRANSPARENT);
        rvMsgList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MessageListAdapter(getContext(), this);
        rvMsgList.setAdapter(adapter);
        adapter.setOnAdapterEventWrapper(new OnAdapterEventWrapper() {
            @Override
            public void onUrlClicked(boolean isForm, String url) {
                super.onUrlClicked(isForm, url);
                // Form links cannot be opened from history, so they only show a toast; file URLs
                // open the preview screen, and any other URL is posted as a page-hopping event
                // with the URL under intent_url.
                if (isForm) {
                    ToastUtil.INSTANCE.makeRawToast(HistoryConversationDetailFragment.this.getContext(),
                            ResResolver.getString("garrimex_form_link_invalid"));
                } else if (FileUtil.isFileTypeUrl(url)) {
                    PreviewInfo previewInfo = PreviewInfo.get(url);
                    PreviewActivity.startAct(HistoryConversationDetailFragment.this, previewInfo);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_url", url);
                    EventBus.getDefault().post(new PageHoppingEvent(1009, bundle));
                }
            }
        });
        // The rating listener is wired only when the adapter exposes a rating card adapter;
        // otherwise rating cards get no star or submit handling here.
        if (adapter.getRatingCollectionCardAdapter() != null) {
            adapter.getRatingCollectionCardAdapter().setOnRatingCardEventListener(new RatingCollectionCardAdapter.OnRatingCardEventListener() {
                @Override
                public void onStarChanged(@Nullable RatingCollectionCardMessage message, int star) {
                    // Star taps on a missing or non-interactive card are ignored.
                    if (message == null || message.getCard() == null || !message.getCard().isInteractive()) {
                        return;
                    }
                    // A new star rating resets the selected options and the typed feedback, closes
                    // the keyboard and redraws the card, so options are picked afresh for that
                    // rating.
                    message.getCard().setStar(star);
                    message.getSelectedOptionIds().clear();
                    message.setInputFeedback("");
                    SoftInputUtil.hideSoftInput(HistoryConversationDetailFragment.this.getContext(), rvMsgList);
                    adapter.notifyRatingCollectionCardChanged(message, true);
                }

                @Override
                public void onResolveSelected(@Nullable RatingCollectionCardMessage message, boolean checked, @Nullable String metadataId) {
                }

                @Override
                public void onSubmit(@Nullable RatingCollectionCardMessage message) {
                    submitHistoricalEvaluate(message);
                }
            });
        }
        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeColors(Styles.getColor(CommonConfig.DefaultValues.themeColor));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down loads the page older than earliestMessageTime rather than reloading
                // the newest messages.
                requestHistoryDetail(true);
            }
        });
        requestHistoryDetail(false);
    }

    private void submitHistoricalEvaluate(@Nullable RatingCollectionCardMessage message) {
        // Submission stops quietly without network or an interactive card; with no star, or with
        // required options unchosen, it shows a toast instead.
        if (!AppInfoUtil.validateNetwork(getContext()) || message == null || !message.getCard().isInteractive()) {
            return;
        }
        if (message.getCard().getStar() <= 0) {
            ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_rate_request"));
            return;
        }
        if (message.hasRequiredOptionsMissing()) {
            ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_select_option"));
            return;
        }
        // The card is marked submitted and redrawn before its params go to the presenter.
        message.getCard().markSubmitted();
        adapter.notifyRatingCollectionCardChanged(message);
        mPresenter.submitHistoricalEvaluate(message.toEvaluateParams());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the analytics call, the loading event, the title and hiding the
        // search view repeat each time the fragment comes back to the foreground.
        StatisticTracker.getInstance().showHelpCenterHistoryDetail(
                HelpCenterAnalytics.buildHistoryDetailMetadata(ticketId, taskListEntrySource));
        EventBus.getDefault().post(new LoadingElvaEvent(1004));
        EventBus.getDefault().post(new UpdateTitleEvent(1, null,
                ResResolver.getString("garrimex_historical_tickets")));
        EventBus.getDefault().post(new SearchViewVisibilityChangeEvent(false));
    }

    private void requestHistoryDetail(boolean showRefreshing) {
        // Without a ticket id nothing is fetched; the spinner and loading state are cleared so the
        // screen does not hang.
        if (TextUtils.isEmpty(ticketId)) {
            refreshLayout.setRefreshing(false);
            restoreViewState();
            return;
        }
        // A second pull while one is in flight is dropped, so at most one pull request runs at a
        // time.
        if (showRefreshing && loadingMore) {
            return;
        }
        loadingMore = showRefreshing;
        if (showRefreshing) {
            refreshLayout.setRefreshing(true);
        } else {
            showLoading("");
        }
        // Example: after a page whose oldest timestamp is 1500, a pull fetches 20 messages with
        // lastMessageTime 1500; the first load always sends 0.
        long lastMessageTime = showRefreshing ? earliestMessageTime : 0L;
        mPresenter.fetchHistoryDetail(ticketId, lastMessageTime, PAGE_SIZE, showRefreshing);
    }

    public void onHistoryDetailLoaded(@Nullable List<Message> messages, boolean isRefresh) {
        // The first load replaces the adapter contents, then scrolls to the last item in a posted
        // runnable so the scroll runs after the list has taken the new items.
        if (!isRefresh) {
            adapter.update(messages, true);
            rvMsgList.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getItemCount() > 0) {
                        rvMsgList.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            });
        } else if (messages != null && !messages.isEmpty()) {
            // A refresh adds the older messages to the list; a null or empty page leaves the list
            // untouched.
            adapter.insertHistoryConversation(messages);
        }
        // The cursor moves only when the page has a positive timestamp, so an empty older page
        // keeps the same cursor for the next pull.
        earliestMessageTime = resolveEarliestMessageTime(messages, earliestMessageTime);
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        // Only the first load showed the loading state, so only it restores the view; a refresh
        // just stops the spinner.
        if (!isRefresh) {
            restoreViewState();
        }
    }

    /**
     * Does the same cleanup as the success path without touching the list or the cursor, so a
     * failed pull can be retried from the same point.
     */
    public void onHistoryDetailFailed(boolean isRefresh) {
        loadingMore = false;
        refreshLayout.setRefreshing(false);
        if (!isRefresh) {
            restoreViewState();
        }
    }

    /**
     * Returns the smallest positive timestamp in the page, skipping null messages; for timestamps
     * 0, 1500 and 1200 it returns 1200, and for a null, empty or all non-positive page it returns
     * fallback.
     */
    private long resolveEarliestMessageTime(@Nullable List<Message> messages, long fallback) {
        if (messages == null || messages.isEmpty()) {
            return fallback;
        }
        long minTimestamp = Long.MAX_VALUE;
        for (Message message : messages) {
            if (message != null && message.getTimestamp() > 0) {
                minTimestamp = Math.min(minTimestamp, message.getTimestamp());
            }
        }
        return minTimestamp == Long.MAX_VALUE ? fallback : minTimestamp;
    }
}
