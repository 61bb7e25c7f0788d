/*
 * Renders a card of intents with a root menu and one level of sub menu. The menu state lives in
 * the SmartIntentCardMessage itself, and each bind rebuilds the title bar and the items from
 * isShowingSubMenu and getCurrentIntentList. Clicks change that state through showSubMenu or
 * backToRootMenu and then report the row position through onCardStateChanged. This adapter does
 * not rebind the row itself. A final choice is reported through onIntentSelected instead, and with
 * no listener set, clicks still change the state but notify no one.
 */
package net.garrimex.ui.adapter.cs.agent;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.common.CommonConfig;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.SmartIntentCardMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class SmartIntentCardAdapter extends BaseMsgAdapter {
    private OnIntentCardEventListener mCardEventListener;

    /**
     * Contract with the host: onIntentSelected receives a final choice, and onCardStateChanged
     * receives the position and message after the card switched menus.
     */
    public interface OnIntentCardEventListener {
        void onIntentSelected(IntentEntity intentEntity);

        void onCardStateChanged(int position, SmartIntentCardMessage msg);
    }

    public SmartIntentCardAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public void setOnIntentCardEventListener(OnIntentCardEventListener listener) {
        this.mCardEventListener = listener;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_smart_intent_card");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item.getMsgType() == 4;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        // Messages of any other class get no binding, so the reused view stays as it was.
        if (!(message instanceof SmartIntentCardMessage)) return;
        SmartIntentCardMessage cardMsg = (SmartIntentCardMessage) message;

        View convertView = holder.getConvertView();
        if (convertView != null) {
            // Gives the whole row a rounded background, with 15 passed for each of the four
            // corners, tinted with the configured card color and alpha.
            convertView.setBackground(Styles.getDrawableWithCorner(
                    Styles.getColorWithAlpha(CommonConfig.DefaultValues.cardBackgroundColor, CommonConfig.DefaultValues.cardBackgroundAlpha),
                    15, 15, 15, 15));
        }

        RelativeLayout rlTitle = holder.getView(ResResolver.getViewId("garrimex_rl_title"));
        TextView tvTitle = holder.getView(ResResolver.getViewId("garrimex_tv_title"));
        ImageView ivBack = holder.getView(ResResolver.getViewId("garrimex_iv_back"));
        View vDivider = holder.getView(ResResolver.getViewId("garrimex_v_divider"));
        LinearLayout llListContainer = holder.getView(ResResolver.getViewId("garrimex_ll_intent_list"));

        // Without the list container there is nothing to fill, so binding stops here; the other
        // views are each skipped if absent.
        if (llListContainer == null) return;

        if (vDivider != null) {
            vDivider.setBackgroundColor(Styles.getColorWithAlpha(CommonConfig.DefaultValues.titleTextColor, 0.1f));
        }

        boolean isShowingSubMenu = cardMsg.isShowingSubMenu();
        List<IntentEntity> intentList = cardMsg.getCurrentIntentList();
        // The position is read once at bind time and captured by the click listeners; this is the
        // value later passed to onCardStateChanged.
        int pos = holder.getAdapterPosition();

        // In the sub menu the title bar shows a back arrow and the parent intent's name, and
        // tapping it returns to the root menu.
        if (isShowingSubMenu) {
            if (ivBack != null) {
                ivBack.setVisibility(View.VISIBLE);
                Styles.reRenderImageView(ivBack, "garrimex_svg_ic_back", Color.parseColor(CommonConfig.DefaultValues.titleTextColor), true);
            }
            if (tvTitle != null && cardMsg.getCurrentSubIntent() != null) {
                tvTitle.setVisibility(View.VISIBLE);
                Styles.reRenderTextView(tvTitle, cardMsg.getCurrentSubIntent().getIntentName(),
                        Color.parseColor(CommonConfig.DefaultValues.titleTextColor), true,
                        15);
            }
            if (rlTitle != null) {
                rlTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cardMsg.backToRootMenu();
                        if (mCardEventListener != null) {
                            mCardEventListener.onCardStateChanged(pos, cardMsg);
                        }
                    }
                });
            }
        } else {
            // At the root the title bar's click listener is cleared, so a reused row that last
            // showed a sub menu cannot send a stray back action.
            if (ivBack != null) ivBack.setVisibility(View.GONE);
            if (tvTitle != null) {
                tvTitle.setVisibility(View.VISIBLE);
                Styles.reRenderTextView(tvTitle, ResResolver.getString("garrimex_select_option"),
                        Color.parseColor(CommonConfig.DefaultValues.titleTextColor), true,
                        15);
            }
            if (rlTitle != null) {
                rlTitle.setOnClickListener(null);
            }
        }

        // Items are rebuilt on each bind; without clearing, a reused row would keep the items of
        // its previous card below the new ones.
        llListContainer.removeAllViews();

        if (!ListUtil.isListEmpty(intentList)) {
            for (IntentEntity intentEntity : intentList) {
                View itemView = createIntentItemView(intentEntity, isShowingSubMenu, cardMsg, pos);
                llListContainer.addView(itemView);
            }
        }
    }

    /**
     * Builds one intent row, sets its name, shows a next arrow only for root items with children,
     * and wires a click that either opens the sub menu or reports the selection.
     */
    private View createIntentItemView(final IntentEntity intentEntity, boolean isShowingSubMenu, final SmartIntentCardMessage cardMsg, final int pos) {
        View itemView = LayoutInflater.from(mContext).inflate(ResResolver.getLayoutId("garrimex_ada_smart_intent"), null);

        TextView tvName = itemView.findViewById(ResResolver.getViewId("garrimex_tv_title"));
        ImageView ivNext = itemView.findViewById(ResResolver.getViewId("garrimex_iv_next"));

        if (tvName != null) {
            Styles.reRenderTextView(tvName, intentEntity.getIntentName(),
                    Color.parseColor(CommonConfig.DefaultValues.intentTextColor), true,
                    15);
        }

        boolean hasChildren = !ListUtil.isListEmpty(intentEntity.getIntentList());
        if (ivNext != null) {
            // Sub menu items never get the arrow, because only one level can be opened and a click
            // there always selects.
            if (isShowingSubMenu || !hasChildren) {
                ivNext.setVisibility(View.GONE);
            } else {
                ivNext.setVisibility(View.VISIBLE);
                Styles.reRenderImageView(ivNext, "garrimex_svg_ic_arrow_right", Color.parseColor(CommonConfig.DefaultValues.intentTextColor), false);
            }
        }

        itemView.setBackground(Styles.getClickableDrawableForList());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click that FastClickValidator rejects with the 0.5 argument is dropped before
                // any state changes.
                if (!FastClickValidator.validate(0.5f)) return;

                // For example, at the root an item with two children opens the sub menu and
                // reports the position. The same item with no children, or any item inside the sub
                // menu, goes to onIntentSelected.
                if (hasChildren && !isShowingSubMenu) {
                    cardMsg.showSubMenu(intentEntity);
                    if (mCardEventListener != null) mCardEventListener.onCardStateChanged(pos, cardMsg);
                } else {
                    if (mCardEventListener != null) mCardEventListener.onIntentSelected(intentEntity);
                }
            }
        });

        return itemView;
    }

    /**
     * Hands the wrapper straight to the base class; no code in this adapter reads it.
     */
    @Override
    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        super.setOnAdapterEventWrapper(wrapper);
    }
}
