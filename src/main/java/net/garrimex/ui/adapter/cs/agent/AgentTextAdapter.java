/*
 * Renders an agent text message row. convert lets the base class bind the shared parts, gives the
 * bubble the admin background, then builds the text and any quoted view. It then appends link rows
 * and the feedback buttons. Link rows come from the bot message's external url and from
 * self-service details that cannot be sent; their clicks go out through mWrapper or a
 * SelfServiceViewer. The helpful and not-helpful buttons appear only for bot messages that
 * BotTextEvaluate.shouldRender accepts. While they show, their minimum width becomes the bubble's
 * minimum width; in every other case the bubble falls back to 36 dp.
 */
package net.garrimex.ui.adapter.cs.agent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.logic.cs.rpa.helper.BotTextEvaluate;
import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.ExternalUrl;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.cs.viewer.SelfServiceViewer;
import net.garrimex.ui.widget.GarriMexEvaluateButtonView;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * Adapter for displaying agent text messages
 */
public class AgentTextAdapter extends BaseMsgAdapter {
    public AgentTextAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * Binds or clears the feedback buttons for this row. Because rows are reused, each branch sets
     * visibility, callback and bubble minimum width again, so nothing from an earlier message is
     * carried over.
     */
    private void bindEvaluateView(final ViewHolder holder, final LinearLayout llRoot, Message message) {
        final GarriMexEvaluateButtonView evaluateView = holder.getView(getViewId("garrimex_evaluate_view"));
        if (evaluateView == null) return;

        // Non-bot messages, and bot messages that shouldRender rejects, lose the callback as well
        // as the buttons, so an old listener cannot write feedback into a message this row no
        // longer shows.
        if (!(message instanceof BotMessage) || !BotTextEvaluate.shouldRender((BotMessage) message)) {
            evaluateView.setOnGarriMexEvaluateViewCallback(null);
            evaluateView.setVisibility(View.GONE);
            resetBubbleMinWidth(llRoot);
            return;
        }

        final BotMessage botMessage = (BotMessage) message;
        // A reused row may have hidden the buttons for its earlier message.
        evaluateView.setVisibility(View.VISIBLE);
        // Caps the buttons at the screen width minus 110 dp. If dpToPx scales by a density of 3, a
        // 1080 px screen gives 1080 - 330 = 750 px.
        evaluateView.setMaxWidth(Styles.getScreenWidth(mContext) - Styles.dpToPx(mContext, 110.0F));
        evaluateView.refreshViewState(botMessage.getUserFeedback());
        syncEvaluateMinWidth(llRoot, evaluateView);
        // Messages pulled from history get no callback, so their buttons show the stored feedback
        // but no new feedback is written into them from here.
        if (botMessage.isFromPullHistory()) {
            evaluateView.setOnGarriMexEvaluateViewCallback(null);
        } else {
            evaluateView.setOnGarriMexEvaluateViewCallback(new GarriMexEvaluateButtonView.OnGarriMexEvaluateViewCallback() {
                @Override
                public void onEvaluated(boolean isHelpful) {
                    // 1 = helpful, 2 = not helpful
                    botMessage.setUserFeedback(isHelpful ? 1 : 2);
                    // Applies the button width to the bubble again after a choice, as was done at
                    // bind time.
                    syncEvaluateMinWidth(llRoot, evaluateView);
                }

                @Override
                public JSONObject requestDataForFeedback() {
                    return BotTextEvaluate.requestDataWithoutFaq(botMessage);
                }
            });
        }
    }

    /**
     * While the buttons are visible the bubble is at least as wide as they are; otherwise it keeps
     * the 36 dp default.
     */
    private void syncEvaluateMinWidth(LinearLayout llRoot, GarriMexEvaluateButtonView evaluateView) {
        if (evaluateView.getVisibility() == View.VISIBLE) {
            llRoot.setMinimumWidth(evaluateView.getMinWidth());
            return;
        }
        resetBubbleMinWidth(llRoot);
    }

    private void resetBubbleMinWidth(LinearLayout llRoot) {
        llRoot.setMinimumWidth(Styles.dpToPx(mContext, 36.0F));
    }

    /**
     * Adds clickable links for the bot message's external url and self-service details
     */
    private void handleRobotUrls(ViewGroup container, Message message) {
        if (!(message instanceof BotMessage)) {
            return;
        }

        final BotMessage botMessage = (BotMessage) message;

        if (botMessage.hasExternalUrl()) {
            final ExternalUrl externalUrl = botMessage.getExternalUrl();

            // The title becomes the link text. The link itself is read only when clicked and is
            // passed to mWrapper with false; without a wrapper the click does nothing.
            container.addView(getHighlightedClickableTextView(externalUrl.getTitle(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String externalLink = externalUrl.getLink();

                    if (mWrapper != null) {
                        mWrapper.onUrlClicked(false, externalLink);
                    }
                }
            }));
        }

        // The details link is added only for self-service entries whose isEnableSend is false.
        if (botMessage.hasSelfService() && !botMessage.getSelfService().isEnableSend()) {
            container.addView(getHighlightedClickableTextView(ResResolver.getString("garrimex_view_details"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the click when no wrapper is set or when FastClickValidator.validate
                    // returns false.
                    if (mWrapper == null || !FastClickValidator.validate()) {
                        return;
                    }

                    SelfServiceViewer viewer = new SelfServiceViewer();
                    viewer.getService(mContext, botMessage.getSelfService(), "", false, "", false, "");
                }
            }));
        }
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_agent");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 100;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);

        LinearLayout llRoot = holder.getView(getViewId("garrimex_agent_message_root"));

        llRoot.setBackground(getAdminBackgroundDrawable(isCurrentRtl, false));

        setupActionTrigger(llRoot, message);

        // Link rows go into the container returned here, so they follow the message text; the
        // feedback buttons are bound last.
        ViewGroup textMessageContainer = setupTextMessageWithQuotedView(holder, message);
        handleRobotUrls(textMessageContainer, message);
        bindEvaluateView(holder, llRoot, message);
    }

}
