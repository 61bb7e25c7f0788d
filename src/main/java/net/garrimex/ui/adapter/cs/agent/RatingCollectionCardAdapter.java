/*
 * Binds the rating card from its message on every call. Because rows are recycled, stars and
 * options are rebuilt, and the feedback watcher is swapped out. Stars and submit only report to
 * the listener, while option checks and feedback text are written straight into the message.
 * Whether the card takes input follows card.isInteractive(), which disables stars, options and
 * feedback and hides submit once the card is done.
 */
package net.garrimex.ui.adapter.cs.agent;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.garrimex.common.CommonConfig;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.RatingCollectionCardMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * The rating card, drawn from its state: five stars, the options of the chosen star, a feedback
 * field and submit. A submitted card shows its rating and takes no input.
 */
public class RatingCollectionCardAdapter extends BaseMsgAdapter {

    /**
     * The number of stars drawn. Star values run from 1 to this number.
     */
    private static final int MAX_STAR = 5;

    public interface OnRatingCardEventListener {
        void onStarChanged(@Nullable RatingCollectionCardMessage message, int star);

        void onResolveSelected(@Nullable RatingCollectionCardMessage message, boolean checked, @Nullable String metadataId);

        void onSubmit(@Nullable RatingCollectionCardMessage message);
    }

    /**
     * When no listener is set, star and submit taps are ignored.
     */
    private OnRatingCardEventListener listener;

    public RatingCollectionCardAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public void setOnRatingCardEventListener(OnRatingCardEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_rating_card");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        return item instanceof RatingCollectionCardMessage;
    }

    @Override
    public void convert(ViewHolder holder, Message item, int position) {
        final RatingCollectionCardMessage message = (RatingCollectionCardMessage) item;
        final RatingCollectionCardMessage.Card card = message.getCard();
        boolean interactive = card.isInteractive();
        holder.getConvertView().setBackground(Styles.getDrawableWithCorner(
                Styles.getColor(CommonConfig.DefaultValues.cardBackgroundColor), 15, 15, 15, 15));
        Styles.reRenderTextView(holder.getView(getViewId("garrimex_tv_rating_title")),
                ResResolver.getString(interactive ? "garrimex_rate_request" : "garrimex_rating_submitted"));

        // Old children are removed first so that a recycled row does not keep the previous card's
        // stars.
        LinearLayout stars = holder.getView(getViewId("garrimex_ll_rating_stars"));
        stars.removeAllViews();
        // A star is full when its value is at or below the card's star and faint (alpha 0.25)
        // otherwise. For example, a card at 3 shows three full stars and two faint ones.
        for (int i = 1; i <= MAX_STAR; i++) {
            final int star = i;
            TextView starView = new TextView(mContext);
            Styles.reRenderTextView(starView, "\u2605", Styles.getColorWithAlpha(CommonConfig.DefaultValues.highlightColor,
                    star <= card.getStar() ? 1 : 0.25), true, 28);
            // A disabled star does not run its click listener, so a submitted card cannot report a
            // new star.
            starView.setEnabled(interactive);
            // The tap only reports the chosen star. Nothing here changes the card's star, so the
            // drawn stars stay the same until the row is bound again.
            starView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onStarChanged(message, star);
                }
            });
            stars.addView(starView);
        }

        LinearLayout options = holder.getView(getViewId("garrimex_ll_rating_options"));
        options.removeAllViews();
        // The options shown depend on the current star, so a different star brings a different set
        // of checkboxes.
        for (JSONObject option : card.getOptions(card.getStar())) {
            final String id = option.optString("id");
            CheckBox box = new CheckBox(mContext);
            box.setText(option.optString("text"));
            // The checked state is set before the listener is attached, so restoring it does not
            // add or remove an id again.
            box.setChecked(message.getSelectedOptionIds().contains(id));
            box.setEnabled(interactive);
            box.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    message.getSelectedOptionIds().add(id);
                } else {
                    message.getSelectedOptionIds().remove(id);
                }
            });
            options.addView(box);
        }

        EditText feedback = holder.getView(getViewId("garrimex_et_rating_feedback"));
        // The previous bind's watcher is kept in the tag and removed before setText. Otherwise,
        // restoring this message's text would write it into the earlier message bound to this row,
        // and watchers would pile up.
        Object oldWatcher = feedback.getTag();
        if (oldWatcher instanceof TextWatcher) {
            feedback.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        feedback.setText(message.getInputFeedback());
        feedback.setEnabled(interactive);
        // The feedback field stays hidden until a star is chosen, that is, while the star is 0.
        feedback.setVisibility(card.getStar() > 0 ? View.VISIBLE : View.GONE);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                message.setInputFeedback(s.toString());
            }
        };
        // The watcher is added only after setText, so it records what the user types rather than
        // the restored text.
        feedback.addTextChangedListener(watcher);
        feedback.setTag(watcher);

        GarriMexButton submit = holder.getView(getViewId("garrimex_btn_rating_submit"));
        submit.setText(ResResolver.getString("garrimex_submit"));
        // A submitted card hides the button, so onSubmit can only come from an interactive card.
        submit.setVisibility(interactive ? View.VISIBLE : View.GONE);
        submit.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSubmit(message);
            }
        });
    }
}
