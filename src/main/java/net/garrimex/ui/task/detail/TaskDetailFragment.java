/*
 * Shows a single task's detail page: a status row, the task's text, a reply list and a bottom
 * action area. getBundleBeforeDataPrepared reads the task code, and initEventAndData binds the
 * views, builds the reply adapter and asks the presenter for the task content. refreshTaskContent
 * then fills the page from the loaded entity and messages. Replies start at the reply button,
 * which opens a TaskReplyComposer; the composer calls back onUserReply, and refreshMessageStatus
 * records each send's outcome in both the list and the composer. Resolution and evaluation
 * callbacks replace whatever view the bottom container holds.
 */
package net.garrimex.ui.task.detail;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.common.CommonConfig;
import net.garrimex.core.ui.BaseFragment;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.data.event.SearchViewVisibilityChangeEvent;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.data.logic.task.TaskDetailPresenter;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.utils.RichSlicer;
import net.garrimex.data.model.task.TaskDetailEntity;
import net.garrimex.data.track.statistic.HelpCenterAnalytics;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.ui.adapter.TaskReplyListAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.ui.task.TaskDetailReplyVisibility;
import net.garrimex.ui.task.TaskStatusViewModeHelper;
import net.garrimex.ui.task.widget.TaskEvaluateServiceView;
import net.garrimex.ui.task.widget.TaskRevolveConfirmView;
import net.garrimex.ui.task.widget.TaskUrgingView;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.ui.widget.StepView;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.DebounceHelper;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.UploadFileHelper;
import net.garrimex.utils.VisualPolishTokens;

/**
 * Acts as click listener for the reply button and as ITaskEventListener for the urging view, the
 * resolve and evaluate views, the reply adapter and the composer.
 */
public class TaskDetailFragment extends BaseFragment<TaskDetailPresenter> implements View.OnClickListener, ITaskEventListener {

    private StepView stepView;
    private RelativeLayout rlStatusContainer;
    private TextView tvStatusBadge;
    private TaskUrgingView taskUrgingView;
    private TextView tvTaskTime;
    private LinearLayout llTaskContent;
    private TaskReplyListAdapter replyListAdapter;
    private GarriMexButton btnReply;
    private ViewGroup bottomContainer;
    /**
     * Read from the "task_code" argument and passed to every presenter call on this page.
     */
    private String taskCode;

    /**
     * The bundle is read in getBundleBeforeDataPrepared for "task_code" and, optionally,
     * "task_list_entry_source".
     */
    public static TaskDetailFragment newInstance(Bundle args) {
        TaskDetailFragment fragment = new TaskDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView tvReplyEmpty;

    /**
     * With no adapter yet, the reply list counts as empty, so the placeholder is rendered with the
     * empty flag set.
     */
    private void refreshReplyEmptyState() {
        if (replyListAdapter == null) {
            updateReplyEmptyState(null);
            return;
        }
        updateReplyEmptyState(replyListAdapter.getDataList());
    }

    private void updateReplyEmptyState(List<Message> replyList) {
        if (tvReplyEmpty == null) {
            return;
        }
        // A null list counts the same as a list with no items. The flag goes to
        // Styles.reRenderTextView together with the placeholder text, drawn at size 14 in the text
        // color at 45% alpha.
        boolean empty = replyList == null || replyList.isEmpty();
        int color = Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor, 0.45f);
        Styles.reRenderTextView(tvReplyEmpty, ResResolver.getString("garrimex_no_reply_content"), color, empty, 14);
    }

    /**
     * Always makes the status card visible, then picks between the step view and the status badge
     * from the entity's normalized view mode. A null entity falls back to MODE_BADGE, and its
     * fields to null or 0.
     */
    private void bindStatusRow(TaskDetailEntity taskDetailEntity) {
        if (rlStatusContainer == null) {
            return;
        }
        rlStatusContainer.setVisibility(View.VISIBLE);
        TextView tvStatusTitle = get("garrimex_tv_status_title");
        int mode = TaskStatusViewModeHelper.normalize(taskDetailEntity == null ? TaskStatusViewModeHelper.MODE_BADGE : taskDetailEntity.getStatusListViewMode());
        // mode 1 shows the step view instead of the status badge
        if (mode == TaskStatusViewModeHelper.MODE_STEPS) {
            if (tvStatusBadge != null) {
                tvStatusBadge.setVisibility(View.GONE);
            }
            // The title's layout params persist across refreshes, so a centering rule added by an
            // earlier badge-mode bind has to be removed here.
            clearTitleCenterVertical(tvStatusTitle);
            if (stepView != null) {
                List statusList = taskDetailEntity == null ? null : taskDetailEntity.getStatusList();
                String codeStatus = taskDetailEntity == null ? null : taskDetailEntity.getStatus();
                long stayTime = taskDetailEntity == null ? 0 : taskDetailEntity.getStayTime();
                stepView.update(stayTime, statusList, codeStatus);
                // With no status entries the step view is still updated, then hidden.
                if (statusList == null || statusList.isEmpty()) {
                    stepView.setVisibility(View.GONE);
                }
            }
            return;
        }
        if (stepView != null) {
            stepView.setVisibility(View.GONE);
        }
        // In badge mode the title is centered vertically within the status card.
        applyTitleCenterVertical(tvStatusTitle);
        String statusField = taskDetailEntity == null ? null : taskDetailEntity.getStatus();
        String currentStatusField = taskDetailEntity == null ? null : taskDetailEntity.getCurrentStatus();
        String badge = TaskStatusViewModeHelper.resolveListBadgeText(mode, statusField, currentStatusField);
        // An empty badge text leaves only the centered title in the row.
        if (badge.length() == 0) {
            if (tvStatusBadge != null) {
                tvStatusBadge.setVisibility(View.GONE);
            }
            return;
        }
        int fg = Styles.getColor(CommonConfig.DefaultValues.highlightColor);
        // The badge draws its text in the full highlight color on a background of the same color
        // at 40% alpha.
        int bg = Styles.getColorWithAlpha(fg, 0.40f);
        applyStatusBadge(tvStatusBadge, badge, fg, bg);
    }

    private void applyTitleCenterVertical(TextView title) {
        if (title == null) {
            return;
        }
        // Other parent layouts have no RelativeLayout rules, so the title is left as it is.
        if (!(title.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(lp);
    }

    private void clearTitleCenterVertical(TextView title) {
        if (title == null) {
            return;
        }
        if (!(title.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // removeRule exists only from API 17; on older releases a rule is cleared by setting its
        // value to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lp.removeRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        }
        // Setting the params again makes the view lay itself out with the changed rule.
        title.setLayoutParams(lp);
    }

    /**
     * Renders the badge as a single ellipsized line with 8dp horizontal and 4dp vertical padding
     * on a rounded background, and makes it visible.
     */
    private void applyStatusBadge(TextView tvBadge, String text, int textColor, int bgColor) {
        Styles.reRenderTextView(tvBadge, text, textColor, true, 12);
        tvBadge.setIncludeFontPadding(false);
        tvBadge.setGravity(Gravity.CENTER);
        tvBadge.setMaxLines(1);
        tvBadge.setEllipsize(TextUtils.TruncateAt.END);
        int ph = Styles.dpToPx(getContext(), 8);
        int pv = Styles.dpToPx(getContext(), 4);
        tvBadge.setPadding(ph, pv, ph, pv);
        GradientDrawable bg = new GradientDrawable();
        // A radius far larger than half the badge height gives fully rounded ends at any text
        // length.
        bg.setCornerRadius(999f);
        bg.setColor(bgColor);
        tvBadge.setBackground(bg);
        tvBadge.setVisibility(View.VISIBLE);
    }

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        // Posts a search-hiding event before reading the arguments.
        EventBus.getDefault().post(new SearchViewVisibilityChangeEvent(false));
        // A missing task code becomes "", so presenter calls receive an empty string rather than
        // null.
        taskCode = bundle.getString("task_code", "");
        // May be null; it is only passed to analytics in onResume.
        taskListEntrySource = bundle.getString("task_list_entry_source");
    }

    @Nullable
    private String taskListEntrySource;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this page logs another detail view and sets the
        // title again.
        StatisticTracker.getInstance().showTaskCenterDetail(HelpCenterAnalytics.buildTaskDetailMetadata(taskCode, taskListEntrySource));
        EventBus.getDefault().post(new UpdateTitleEvent(1, null, ResResolver.getString("garrimex_my_task")));
    }

    private TaskReplyComposer replyComposer;

    @Override
    protected void initEventAndData(View view) {
        // One composer per view setup, so its draft survives while the reply sheet is closed and
        // reopened on this page.
        replyComposer = new TaskReplyComposer();
        rlStatusContainer = get("garrimex_rl_status");
        TextView tvStatusTitle = get("garrimex_tv_status_title");
        tvStatusBadge = get("garrimex_tv_status_badge");
        stepView = get("garrimex_step_view");
        taskUrgingView = get("garrimex_v_evaluate");
        taskUrgingView.setOnTaskEventListener(this);
        RelativeLayout rlReply = get("garrimex_rl_reply");
        TextView tvReplyTitle = get("garrimex_tv_reply_title");
        tvReplyEmpty = get("garrimex_tv_reply_empty");
        RecyclerView rvReply = get("garrimex_rv_reply");
        btnReply = get("garrimex_btn_reply");
        RelativeLayout rlTask = get("garrimex_rl_task");
        TextView tvTaskTitle = get("garrimex_tv_task_title");
        tvTaskTime = get("garrimex_tv_task_time");
        llTaskContent = get("garrimex_ll_task_content");
        bottomContainer = get("garrimex_bottom_container");
        // The bottom action container uses the page background color and alpha, while the three
        // cards below share the card color and radius.
        bottomContainer.setBackgroundColor(Styles.getColorWithAlpha(CommonConfig.DefaultValues.backgroundColor, CommonConfig.DefaultValues.backgroundAlpha));

        int cardBgColorInt = Styles.getColorWithAlpha(CommonConfig.DefaultValues.cardBackgroundColor, CommonConfig.DefaultValues.cardBackgroundAlpha);
        int cardRadius = VisualPolishTokens.cardRadiusPx(getContext());
        rlStatusContainer.setBackground(Styles.getDrawable(cardBgColorInt, cardRadius));
        rlReply.setBackground(Styles.getDrawable(cardBgColorInt, cardRadius));
        rlTask.setBackground(Styles.getDrawable(cardBgColorInt, cardRadius));

        int markColorInt = Color.parseColor(CommonConfig.DefaultValues.textColor);
        Styles.reRenderTextView(tvStatusTitle, ResResolver.getString("garrimex_task_status"), markColorInt);
        Styles.reRenderTextView(tvReplyTitle, ResResolver.getString("garrimex_reply_content"), markColorInt);
        Styles.reRenderTextView(tvTaskTitle, ResResolver.getString("garrimex_task_content"), markColorInt);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                // the recyclerView should NOT scroll by itself
                return false;
            }
        };
        // A reversed layout places adapter position 0 at the bottom of the list.
        layoutManager.setReverseLayout(true);
        rvReply.setLayoutManager(layoutManager);
        replyListAdapter = new TaskReplyListAdapter(getContext(), this);
        // On retry, file messages are removed from the list only when their status is 4, while all
        // other messages are always removed. The message then goes to onUserReply, which adds it
        // to the list again and sends it only if its status is 2 at that point.
        replyListAdapter.setOnAdapterEventWrapper(new OnAdapterEventWrapper() {
            @Override
            public void onRetrySendingMessage(int position, Message msg) {
                if (msg instanceof FileMessage) {
                    if (msg.getMsgStatus() == 4) {
                        //Local update
                        replyListAdapter.remove(position);
                        refreshReplyEmptyState();
                    }
                } else {
                    replyListAdapter.remove(position);
                    refreshReplyEmptyState();
                }
                //Resend
                TaskDetailFragment.this.onUserReply(msg);
            }
        });
        rvReply.setAdapter(replyListAdapter);
        btnReply.useSmallSize().setText(ResResolver.getString("garrimex_reply"));
        btnReply.setOnClickListener(this);
        // The request is made last, after the adapter, button and listeners that
        // refreshTaskContent uses have been set up.
        mPresenter.requestTaskContent(taskCode);
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_task_detail");
    }

    @Override
    protected int getLoadingTargetViewId() {
        return ResResolver.getViewId("garrimex_rl_root");
    }

    /**
     * bindStatusRow copes with a null entity, but the lines after it call the entity directly, so
     * entity must not be null here.
     */
    public void refreshTaskContent(TaskDetailEntity entity, List<Message> messages) {
        bindStatusRow(entity);
        btnReply.setVisibility(TaskDetailReplyVisibility.shouldShowReplyButton(entity) ? View.VISIBLE : View.GONE);
        taskUrgingView.setVisibility(entity.isShowFeedback() ? View.VISIBLE : View.GONE);
        taskUrgingView.setupView(entity.isViolationSla(), entity.getBadFeedbackNum(), entity.getGoodFeedbackNum());
        // The adapter takes the whole message list before the empty placeholder is re-evaluated
        // against it.
        replyListAdapter.update(messages);
        refreshReplyEmptyState();
        Styles.reRenderTextView(tvTaskTime, DateFormatUtil.dateFormat(entity.getCreateTime(), null));
        UserMessage message = Message.getUserTextMsg(entity.getContent());
        // Source 2 is the same value that reply messages receive in onUserReply and in the
        // composer.
        message.setSource(2);
        llTaskContent.addView(new RichSlicer(getContext()).getRichTextMsg(message));
        // A finished task that is not yet resolved gets the resolve-confirmation view. A resolved
        // one gets the evaluation view unless it is already evaluated. An unfinished task leaves
        // the bottom container unchanged.
        if (entity.isTaskFinished()) {
            // revolve
            if (!entity.isResolve()) {
                bottomContainer.removeAllViews();
                TaskRevolveConfirmView v = new TaskRevolveConfirmView(getContext());
                v.setTaskEventListener(this);
                bottomContainer.addView(v);
            } else {
                updateRatingStatus(entity.isEvaluate());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // FastClickValidator rejects clicks that come too soon after the previous one, so a double
        // tap cannot open two sheets.
        if (!FastClickValidator.validate(0.5f)) {
            return;
        }
        if (v.getId() == ResResolver.getViewId("garrimex_btn_reply")) {
            // The listener is set right after the sheet is shown; the composer ignores sends while
            // no listener is set.
            replyComposer.showReplyComposer(this, getContext());
            replyComposer.setOnUserReplyListener(this);
        }
    }

    @Override
    public void onUserReply(Message message) {
        message.setSource(2);
        replyListAdapter.update(message);
        refreshReplyEmptyState();
        if (message.getMsgStatus() == 2) {
            mPresenter.onUserReply(taskCode, message);
        } else {
            refreshMessageStatus(message.getTimestamp(), false);
        }
    }

    /**
     * Searches from the end of the list and updates only the first message whose timestamp
     * matches, setting status 1 on success or 3 on failure. For example, with five items and a
     * match at index 4, index 4 is checked first and the loop stops there. With no match the list
     * is unchanged, but the composer is still told the result.
     */
    public void refreshMessageStatus(long timestamp, boolean success) {
        int size = replyListAdapter.getDataList().size();
        for (int i = size - 1; i >= 0; i--) {
            Message curMessage = replyListAdapter.getDataList().get(i);
            if (curMessage.getTimestamp() == timestamp) {
                curMessage.setMsgStatus(success ? 1 : 3);
                replyListAdapter.notifyItemChanged(i);
                break;
            }
        }
        if (replyComposer != null) {
            if (success) {
                replyComposer.onSubmitSuccess();
            } else {
                replyComposer.onSubmitFailure();
            }
        }
    }

    @Override
    public void onUrged(final boolean isHelpful, final int count) {
        // Feedback is sent through DebounceHelper with a 500 delay argument rather than straight
        // from the tap.
        DebounceHelper.INSTANCE.debounce(new Runnable() {
            @Override
            public void run() {
                mPresenter.onUserFeedback(taskCode, isHelpful, count);
            }
        }, 500);

    }

    @Override
    public void onResolutionSelected(boolean resolved) {
        // The evaluation view is shown whether the user picked resolved or unresolved.
        mPresenter.onUserResolve(taskCode, resolved);
        updateRatingStatus(false);
    }

    @Override
    public void onEvaluated(int rate, String selectedIds, String selectedInfos, String content) {
        // A local evaluation message is added to the list before the evaluation is sent, and the
        // evaluation view is then removed.
        UserMessage message = mPresenter.buildEvaluationMessage(rate, content, System.currentTimeMillis());
        replyListAdapter.update(message);
        refreshReplyEmptyState();
        mPresenter.onUserEvaluate(taskCode, rate, selectedIds, selectedInfos, content);
        updateRatingStatus(true);
    }

    /**
     * Always empties the bottom container first. Passing false adds a fresh evaluation view;
     * passing true leaves the container empty.
     */
    public void updateRatingStatus(boolean evaluated) {
        bottomContainer.removeAllViews();
        if (!evaluated) {
            TaskEvaluateServiceView view = new TaskEvaluateServiceView(getContext());
            view.setTaskEventListener(this);
            bottomContainer.addView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (replyComposer != null) {
            // Drops any unsent reply content and detaches the upload listener from the
            // UploadFileHelper singleton when the page is destroyed.
            replyComposer.clearUnsentDraft();
        }
        UploadFileHelper.getInstance().setOnUploadFileListener(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go straight to GarriMexPermissions without calling super.
        GarriMexPermissions.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the attachment picker started by the reply sheet are forwarded to
        // AttachmentPicker after the default handling.
        AttachmentPicker.INSTANCE.onAttachmentRequestResult(requestCode, resultCode, data);
    }
}
