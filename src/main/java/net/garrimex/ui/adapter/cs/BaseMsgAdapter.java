/*
 * Binds one chat message into a recycled list item. The generic convert and isForViewType entry
 * points cast to Message and hand off to typed versions, which subclasses complete for each view
 * type. The shared convert fills the portrait, nickname row, AI badge, time, sending/retry
 * indicators and read receipt. Helper methods build text content through one RichSlicer, style the
 * bubble, and wire long-press, quote, translate, retry and image-preview actions. User actions go
 * out through the OnAdapterEventWrapper, and growth in an item asks a BaseCSFragment host to
 * scroll to the end if near the bottom.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.common.CommonConfig.DefaultValues;
import net.garrimex.common.CommonConfig.DisplayConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.ui.loading.indicator.LoadingIndicatorView;
import net.garrimex.data.logic.cs.MessageReadReceipt;
import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.data.model.rpa.msg.utils.RichSlicer;
import net.garrimex.data.model.rpa.msg.utils.SpanSize;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.ui.cs.BaseCSFragment;
import net.garrimex.ui.cs.HistoryConversationDetailFragment;
import net.garrimex.ui.cs.action.ActionUtils;
import net.garrimex.ui.cs.action.CustomActionPopup;
import net.garrimex.ui.cs.action.TextActionImpl;
import net.garrimex.ui.cs.quote.QuotedView;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * base adapter, from which you can get tools to deal with image and text data
 */
public abstract class BaseMsgAdapter implements ItemViewDelegate {

    /**
     * Receiver for quote, translate, URL and retry events. It is null until
     * setOnAdapterEventWrapper is called, and every use checks for null, so events before then are
     * dropped without effect.
     */
    protected OnAdapterEventWrapper mWrapper;
    /**
     * True when the context's layout direction is right-to-left. It stays false below API 17,
     * where the direction is not queried, and is read once, so a later direction change is not
     * seen by this instance.
     */
    protected boolean isCurrentRtl;
    /**
     * Host fragment, null with the one-argument constructor. It is used after instanceof checks
     * for scrolling and the history-page test, and is handed to PreviewActivity.startAct.
     */
    protected final Fragment mFragment;
    /**
     * Message content slicer
     */
    protected final RichSlicer slicer;
    public final Context mContext;

    /**
     * Passes a null fragment, so scroll requests and the history-detail check in bindReadReceipt
     * never match.
     */
    public BaseMsgAdapter(Context context) {
        this(context, null);
    }

    public BaseMsgAdapter(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
        // Configuration.getLayoutDirection exists only from API 17, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isCurrentRtl = context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        // One slicer serves every item this delegate binds; its event listener is replaced on each
        // setupTextMessageWithQuotedView call, so it always reports to the item bound last.
        slicer = new RichSlicer(context);
    }

    /**
     * Installs a text-selection action mode so that menu ids 1003 and 1004 forward the message to
     * the wrapper as a quote or translation request; any other id is ignored here. The ids match
     * those in the long-press popup of setupActionTrigger.
     */
    private void handleCustomTextAction(Message message, TextView textview) {
        TextActionImpl actionImpl = new TextActionImpl(message);
        actionImpl.setCustomActionListener(itemId -> {
            switch (itemId) {
                case 1003:
                    if (mWrapper != null) {
                        mWrapper.onMessageQuoted(message);
                    }
                    break;
                case 1004:
                    if (mWrapper != null) {
                        mWrapper.onMessageTranslated(message);
                    }
                    break;
            }
        });
        textview.setCustomSelectionActionModeCallback(actionImpl);
    }

    /**
     * Binds the header and status parts shared by all message layouts. Subclasses call it before
     * filling their content. Views found by name can be missing from some layouts: the badge,
     * nickname row and loading view are null-checked, while the portrait, nickname and time views
     * are passed on as they are.
     */
    public void convert(ViewHolder holder, Message message, int position) {
        ImageView ivPortrait = holder.getView(ResResolver.getViewId("garrimex_iv_portrait"));
        String portraitUrl;

        // The robot URL applies to BotMessage instances and to any message of type 2, whereas the
        // fallback icon below checks only BotMessage, so a non-bot type-2 agent message gets the
        // robot URL with the agent fallback icon.
        if (message instanceof BotMessage || message.getMsgType() == 2) {
            portraitUrl = DisplayConfig.robotPortrait;
        } else if (message.isAgentMessage()) {
            portraitUrl = DisplayConfig.agentPortrait;
        } else {
            // A null or empty session portrait falls back to the configured default user portrait.
            portraitUrl = TextUtils.isEmpty(UserSession.userPortrait) ? DisplayConfig.defaultUserPortrait : UserSession.userPortrait;
        }

        String defaultSvgName;
        if (message instanceof BotMessage) {
            defaultSvgName = "garrimex_svg_portrait_robot";
        } else if (message.isAgentMessage()) {
            defaultSvgName = "garrimex_svg_portrait_agent";
        } else {
            defaultSvgName = "garrimex_svg_portrait_user";
        }
        // The fallback icon name chosen above goes to Styles.loadIcon together with
        // isPortraitVisible, which subclasses can override.
        Styles.loadIcon(ivPortrait, portraitUrl, isPortraitVisible(), defaultSvgName, false, false);

        // The nickname shows only when enabled in config and the message has a non-empty nickname;
        // this flag is passed as the show flag and drives the nickname row below.
        boolean hasNickname = DisplayConfig.nicknameVisible && ! TextUtils.isEmpty(message.getNickname());
        TextView tvNickname = holder.getView(getViewId("garrimex_tv_nickname"));
        Styles.reRenderTextView(
                tvNickname,
                message.getNickname(),
                Styles.getColorWithAlpha(DefaultValues.textColor, 0.8d),
                hasNickname,
                13);

        TextView tvAiBadge = holder.getView(getViewId("garrimex_tv_ai_badge"));
        boolean showAiBadge = message.isDisplayAIIcon();
        if (tvAiBadge != null) {
            if (showAiBadge) {
                int color = Styles.getColor(DefaultValues.aiBadgeColor);
                // The pill background reuses the badge colour at 30% alpha, while the text uses it
                // at full strength.
                int bgColor = Styles.getColorWithAlpha(DefaultValues.aiBadgeColor, 0.3f);
                Styles.reRenderTextView(
                        tvAiBadge,
                        ResResolver.getString("garrimex_ai_generated"),
                        color,
                        true,
                        12);
                tvAiBadge.setIncludeFontPadding(false);
                tvAiBadge.setGravity(Gravity.CENTER);
                tvAiBadge.setBackground(Styles.getDrawable(bgColor, 999));
            } else {
                // Hiding explicitly matters because holders are recycled: a view that showed the
                // badge for an earlier message would otherwise keep it.
                tvAiBadge.setVisibility(View.GONE);
            }
        }

        View nicknameRow = holder.getView(getViewId("garrimex_ll_nickname_row"));
        if (nicknameRow != null) {
            // The row is hidden only when both nickname and badge are absent, so a badge alone
            // keeps it visible.
            nicknameRow.setVisibility((hasNickname || showAiBadge) ? View.VISIBLE : View.GONE);
        }

        TextView tvTime = holder.getView(ResResolver.getViewId("garrimex_tv_time"));
        Styles.reRenderTextView(
                tvTime,
                DateFormatUtil.dateFormat(message.getTimestamp(), null),
                Styles.getColorWithAlpha(DefaultValues.textColor, 0.3d),
                true,
                12);

        LoadingIndicatorView loadingView = holder.getView(getViewId("garrimex_iv_msg_sending"));
        if (loadingView != null) {
            loadingView.setIndicatorColor(Styles.getColor(DefaultValues.textColor));
        }

        // message status: 1 sent, 2 and 4 sending, 3 failed
        switch (message.getMsgStatus()) {
            case 1:
                // Status 1 hides both indicators. Statuses outside 1 to 4 hit default and leave
                // both indicators as the recycled holder last had them.
                holder.setVisible(getViewId("garrimex_iv_msg_sending"), false);
                holder.setVisible(getViewId("garrimex_iv_msg_retry"), false);
                break;
            case 2:
            case 4:
                holder.setVisible(getViewId("garrimex_iv_msg_sending"), true);
                holder.setVisible(getViewId("garrimex_iv_msg_retry"), false);
                break;
            case 3:
                holder.setVisible(getViewId("garrimex_iv_msg_sending"), false);
                holder.setVisible(getViewId("garrimex_iv_msg_retry"), true);
                // Failed messages get a retry listener chosen by whether the message is a
                // FileMessage, so subclasses can override the two paths separately.
                holder.setOnClickListener(getViewId("garrimex_iv_msg_retry"), message instanceof FileMessage
                        ? getFileRetryListener(position, message)
                        : getRetryListener(position, message));
                break;
            default:
                break;
        }

        // Done last so the receipt reflects the status just shown.
        bindReadReceipt(holder, message);
    }

    /**
     * Text message content processing, which only handles cases of text or text with
     * quoted message
     *
     * Returns: the root message container because additional processing might be
     * appended
     */
    protected LinearLayout setupTextMessageWithQuotedView(ViewHolder holder, Message message) {
        // The quoted view gets the message before slicing, so it is ready when the slicer reports
        // widths through the listener below.
        QuotedView quotedView = holder.getView(ResResolver.getViewId("garrimex_quote_view"));
        if (quotedView != null) {
            quotedView.update(message);
        }

        // Hook for updating quote view's width accordingly along with the slicer
        slicer.setOnRichTextEventListener(new RichSlicer.OnRichTextEventListener() {

            // The URL is tested with FormUrl.isFormUrl and the result is forwarded with it,
            // letting the wrapper treat form links differently.
            @Override
            public void onUrlClicked(String url) {
                if (mWrapper != null) {
                    mWrapper.onUrlClicked(FormUrl.isFormUrl(url), url);
                }
            }

            @Override
            public void onTextWidthCalculated(int messageWidth, int imageWidth) {
                if (quotedView != null) {
                    quotedView.updateMaxWidth(messageWidth, imageWidth);
                }
            }

            @Override
            public void onMediaSizeResolved() {
                // A resolved media size changes the item height, so the list may need to scroll to
                // stay at the bottom.
                if (mFragment instanceof BaseCSFragment) {
                    ((BaseCSFragment) mFragment).scrollToEndIfNearBottom();
                }
            }
        });

        LinearLayout messageContentContainer = holder.getView(getViewId("garrimex_message_container"));
        // Clearing is needed because the container is recycled; without it, views from an earlier
        // message would stack with the new content.
        messageContentContainer.removeAllViews();
        TextView tvMessage = slicer.getRichTextMsg(message);
        // Empty text adds no view, so the returned container may be empty; callers can still
        // append more content to it.
        if (!TextUtils.isEmpty(tvMessage.getText())) {
            handleCustomTextAction(message, tvMessage);
            messageContentContainer.addView(tvMessage);
        }

        return messageContentContainer;
    }

    /**
     * Handling the root message container because additional processing
     * might be appended (action button, link etc).
     */
    protected void setupContainerWithActionAndQuotation(ViewHolder holder, Message message) {
        // For an agent message with a quote in LTR, the agent bubble colour is applied with 10dp
        // padding on all sides; without a quote the background is transparent and the padding 0.
        LinearLayout rootView = holder.getView(ResResolver.getViewId("garrimex_message_root_container"));

        if (rootView != null) {
            rootView.setBackground(message.isAgentMessage() ? getAdminBackgroundDrawable(isCurrentRtl, !isCarriedQuotedMessage(message)) : getUserBackgroundDrawable(isCurrentRtl, !isCarriedQuotedMessage(message)));
            setupActionTrigger(rootView, message);
            int padding = Styles.dpToPx(mContext, isCarriedQuotedMessage(message) ? 10f : 0f);
            rootView.setPadding(padding, padding, padding, padding);
        }

        QuotedView quotedView = holder.getView(ResResolver.getViewId("garrimex_quote_view"));
        if (quotedView != null) {
            quotedView.update(message);
            // Unlike the slicer path, width here is the generic maximum text width with an image
            // width of 0.
            quotedView.updateMaxWidth(SpanSize.getRightfulMaxWidthForText(mContext, false), 0);
        }
    }

    /**
     * Utility method used for styling inline textview with clickable feature
     */
    protected TextView getHighlightedClickableTextView(String text, View.OnClickListener onClickListener){
        // Built for inline links: wrapped size, highlight colour, 14 size, underline and
        // selectable text. Color.parseColor throws IllegalArgumentException if the configured
        // colour string cannot be parsed.
        TextView clickableTextView = new TextView(mContext);
        clickableTextView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Styles.reRenderTextView(clickableTextView, text,
                Color.parseColor(DefaultValues.highlightTextColor),
                true,
                14);
        clickableTextView.setOnClickListener(onClickListener);

        TextPaint paint = clickableTextView.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clickableTextView.setTextIsSelectable(true);
        return clickableTextView;
    }

    protected void setupActionTrigger(View targetView, Message message) {
        // A null target or a non-quotable message gets no long-press menu.
        if (targetView == null || !message.isQuotable()) return;

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CustomActionPopup popup = new CustomActionPopup();
                popup.setOnActionClickedListener(itemId -> {
                    // 1001 copies the quoted content, 1002 selects all in the target view, 1003
                    // and 1004 go to the wrapper; returning true consumes the long press.
                    switch (itemId) {
                        case 1001:
                            ActionUtils.copy(mContext, message.getQuotedContent());
                            break;
                        case 1002:
                            ActionUtils.selectAll(targetView);
                            break;
                        case 1003:
                            if (mWrapper != null) {
                                mWrapper.onMessageQuoted(message);
                            }
                            break;
                        case 1004:
                            if (mWrapper != null) {
                                mWrapper.onMessageTranslated(message);
                            }
                            break;
                    }
                });
                popup.show(v, message);
                return true;
            }
        };

        targetView.setOnLongClickListener(longClickListener);

        // Direct children get the same listener so a long press on them opens the same menu;
        // deeper descendants are not reached.
        if (targetView instanceof ViewGroup) {
            ViewGroup parentView = ((ViewGroup) targetView);
            for (int i = 0; i < parentView.getChildCount(); i ++) {
                parentView.getChildAt(i).setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * With no wrapper the click does nothing and the message stays unchanged. Otherwise the
     * timestamp is refreshed and status set to 2 before forwarding, so the next bind shows the
     * spinner instead of the retry icon.
     */
    protected View.OnClickListener getRetryListener(final int position, final Message message) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWrapper != null) {
                    message.setTimestamp(System.currentTimeMillis());
                    message.setMsgStatus(2);
                    mWrapper.onRetrySendingMessage(position, message);
                }
            }
        };
    }

    /**
     * Same steps as getRetryListener; kept separate so file messages can be retried differently by
     * an override.
     */
    protected View.OnClickListener getFileRetryListener(final int position, final Message message) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWrapper != null) {
                    message.setTimestamp(System.currentTimeMillis());
                    message.setMsgStatus(2);
                    mWrapper.onRetrySendingMessage(position, message);
                }
            }
        };
    }

    /**
     * Passing null stops all forwarding, since each event source checks for null.
     */
    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        mWrapper = wrapper;
    }

    /**
     * No-op by default; subclasses may override it to react to list changes.
     */
    @Override
    public void onDataSourceUpdated(List messages) {

    }

    /**
     * Updates only the read-receipt view of an already bound item.
     */
    public void updateReadReceipt(ViewHolder holder, Message message) {
        // For partial refreshes when only the read state changed, avoiding a full rebind of the
        // item.
        bindReadReceipt(holder, message);
    }

    /** Shared implementation used by both convert() and updateReadReceipt(). */
    protected void bindReadReceipt(ViewHolder holder, Message message) {
        TextView tvReadReceipt = holder.getView(getViewId("garrimex_tv_msg_read_status"));
        // Layouts without a receipt view, or a null message, are skipped.
        if (tvReadReceipt == null || message == null) {
            return;
        }

        // Whether the host is the history detail page is one input to the display state.
        boolean isHistoryDetailPage = mFragment instanceof HistoryConversationDetailFragment;
        int state = MessageReadReceipt.displayState(
                DisplayConfig.readReceiptEnabled,
                DisplayConfig.readReceiptEnabledTime,
                message.getTimestamp(),
                message.getMsgType(),
                message.getMsgStatus(),
                message.isFromPullHistory(),
                isHistoryDetailPage
        );

        // display state: 0 hidden, 2 read, otherwise unread
        if (state == MessageReadReceipt.HIDDEN) {
            tvReadReceipt.setVisibility(View.GONE);
            return;
        }

        // Taken before re-rendering, which shows the view; a receipt that newly appears makes the
        // item taller and so triggers a scroll check below.
        boolean wasHidden = tvReadReceipt.getVisibility() != View.VISIBLE;
        String text = ResResolver.getString(
                state == MessageReadReceipt.READ
                        ? "garrimex_message_read"
                        : "garrimex_message_unread"
        );
        // The colour depends on the state and is derived from the user bubble colour and the
        // default text colour.
        int color = MessageReadReceipt.receiptTextColor(
                state,
                Styles.getColor(DefaultValues.userBubbleColor),
                Styles.getColor(DefaultValues.textColor)
        );
        Styles.reRenderTextView(tvReadReceipt, text, color, true, 10);

        if (wasHidden) {
            requestScrollToEndIfNearBottom();
        }
    }

    /**
     * Does nothing when the fragment is null or not a BaseCSFragment.
     */
    protected void requestScrollToEndIfNearBottom() {
        if (mFragment instanceof BaseCSFragment) {
            ((BaseCSFragment) mFragment).scrollToEndIfNearBottom();
        }
    }

    protected int getViewId(String name) {
        return ResResolver.getViewId(name);
    }

    /**
     * Rounds to the nearest pixel for non-negative input: 10dp at density 2.75 gives 27.5 + 0.5 =
     * 28.0, cast to 28.
     */
    protected int dip2px(Context context, double dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5);
    }

    /**
     * The bubble colour applies only when the message carries a quote; otherwise it is
     * transparent. The zero corner swaps position between RTL and LTR, and the user bubble uses
     * the mirrored pair, so agent and user bubbles point opposite ways.
     */
    protected Drawable getAdminBackgroundDrawable(boolean isCurrentRtl, boolean isWithoutQuotedMessage) {
        int defaultColor = Styles.getColorWithAlpha(DefaultValues.agentBubbleColor, DefaultValues.agentBubbleAlpha);
 
        if (isWithoutQuotedMessage) {
            defaultColor = Color.TRANSPARENT;
        }

        return isCurrentRtl ? Styles.getDrawableWithCorner(defaultColor, 15, 0, 15, 15)
                : Styles.getDrawableWithCorner(defaultColor, 0, 15, 15, 15);
    }

    protected Drawable getUserBackgroundDrawable(boolean isCurrentRtl, boolean isWithoutQuotedMessage) {
        int defaultColor = Styles.getColorWithAlpha(DefaultValues.userBubbleColor, DefaultValues.userBubbleAlpha);

        if (isWithoutQuotedMessage) {
            defaultColor = Color.TRANSPARENT;
        }

        return isCurrentRtl ? Styles.getDrawableWithCorner(defaultColor, 0, 15, 15, 15)
                : Styles.getDrawableWithCorner(defaultColor, 15, 0, 15, 15);
    }

    public void loadUpImageView(ViewHolder holder, final FileMessage fileMessage) {
        // This view is used without a null check, so any layout bound with this method must
        // contain it.
        final GarriMexLoadingImageView imageView = holder.getView(ResResolver.getViewId("garrimex_iv_holder"));

        // The runnable passed in asks a BaseCSFragment host to scroll, for when the loaded image
        // changes the item height.
        imageView.loadIntoImageView(mContext, fileMessage, new Runnable() {
            @Override
            public void run() {
                if (mFragment instanceof BaseCSFragment) {
                    ((BaseCSFragment) mFragment).scrollToEndIfNearBottom();
                }
            }
        });

        imageView.setOnClickListener((v) -> {
            // 107: image that still needs loading
            if (fileMessage.getMsgType() != 107
                    && !imageView.isLoading()) {
                // Preview opens only when the message type is not 107 and the view is not loading,
                // so taps during loading are ignored.
                PreviewInfo res = PreviewInfo.get(fileMessage.getContent());
                PreviewActivity.startAct(mFragment, res);
            }
        });
    }

    protected boolean isPortraitVisible() {
        return DisplayConfig.portraitVisible;
    }

    protected boolean isCarriedQuotedMessage(Message message) {
        // A message counts as quoting another only when it has a non-empty reference id; null
        // messages never do.
        return message != null && !TextUtils.isEmpty(message.getRefMsgId());
    }

    /**
     * Typed check that each subclass implements to claim its view type.
     */
    public abstract boolean isForViewType(Message item, int position);

    @Override
    public boolean isForViewType(Object item, int position) {
        // Items that are not Messages, including null, are rejected before the typed check runs.
        return item instanceof Message && isForViewType((Message) item, position);
    }

    @Override
    public void convert(ViewHolder holder, Object item, int position) {
        // The cast relies on isForViewType having chosen this delegate; a non-Message item would
        // throw ClassCastException.
        convert(holder, (Message) item, position);
    }
}
