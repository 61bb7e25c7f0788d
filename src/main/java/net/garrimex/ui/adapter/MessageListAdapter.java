/*
 * Shows a conversation through one row adapter per kind of message. The constructor registers
 * every row, using each row's position in rows as its view type. The screen feeds messages in
 * through update or insertHistoryConversation. The rating-card row is kept in a field so that
 * screens can wire its listener, and one event wrapper is fanned out to every row.
 */
package net.garrimex.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.RatingCollectionCardMessage;
import net.garrimex.data.model.rpa.msg.SmartIntentCardMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.adapter.cs.agent.AgentTextAdapter;
import net.garrimex.ui.adapter.cs.agent.RatingCollectionCardAdapter;
import net.garrimex.ui.adapter.cs.agent.SmartIntentCardAdapter;
import net.garrimex.ui.adapter.cs.file.FileMsgAdapter;
import net.garrimex.ui.adapter.cs.file.ImageMsgAdapter;
import net.garrimex.ui.adapter.cs.other.AssignStatusAdapter;
import net.garrimex.ui.adapter.cs.other.TimeMsgAdapter;
import net.garrimex.ui.adapter.cs.user.UserTextAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;

/**
 * The messages of a conversation, oldest first, each drawn by its row adapter.
 */
public class MessageListAdapter extends MultiItemTypeAdapter<Message> {

    /**
     * The order of this list sets the view type numbers, so inserting a row in the middle
     * renumbers every row after it.
     */
    private final List<BaseMsgAdapter> rows = new ArrayList<>();
    private final RatingCollectionCardAdapter ratingCardAdapter;

    public MessageListAdapter(Context context, Fragment fragment) {
        super(context);
        ratingCardAdapter = new RatingCollectionCardAdapter(context, fragment);
        rows.add(new TimeMsgAdapter(context));
        rows.add(new AssignStatusAdapter(context));
        SmartIntentCardAdapter intentCards = new SmartIntentCardAdapter(context, fragment);
        // A card that opened or closed a sub-menu is redrawn; a chosen intent is the chat's to send.
        intentCards.setOnIntentCardEventListener(new SmartIntentCardAdapter.OnIntentCardEventListener() {
            @Override
            public void onIntentSelected(IntentEntity intentEntity) {
            }

            @Override
            public void onCardStateChanged(int position, SmartIntentCardMessage msg) {
                notifyItemChanged(position);
            }
        });
        rows.add(intentCards);
        rows.add(ratingCardAdapter);
        rows.add(new AgentTextAdapter(context, fragment));
        rows.add(new UserTextAdapter(context, fragment));
        rows.add(new ImageMsgAdapter(context, fragment));
        rows.add(new FileMsgAdapter(context, fragment));
        // Each row's index is passed as its view type. For example, TimeMsgAdapter is type 0 and
        // FileMsgAdapter is type 8.
        for (int i = 0; i < rows.size(); i++) {
            addItemViewDelegate(i, rows.get(i));
        }
    }

    /**
     * Must be called again for every row if the wrapper changes, because rows keep their own
     * reference.
     */
    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        for (BaseMsgAdapter row : rows) {
            row.setOnAdapterEventWrapper(wrapper);
        }
    }

    public RatingCollectionCardAdapter getRatingCollectionCardAdapter() {
        return ratingCardAdapter;
    }

    /** Replaces the messages; a null list shows none. The screen scrolls the list itself. */
    public void update(List<Message> messages, boolean scrollFlag) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // update is called again.
        setDataList(messages == null ? new ArrayList<Message>() : new ArrayList<>(messages));
    }

    /** Adds older messages above the ones shown. */
    public void insertHistoryConversation(List<Message> messages) {
        mDatas.addAll(0, messages);
        notifyItemRangeInserted(0, messages.size());
    }

    public void notifyRatingCollectionCardChanged(RatingCollectionCardMessage message) {
        notifyRatingCollectionCardChanged(message, false);
    }

    /** Redraws the card's row; the flag tells a star change from a submit, both redraw it whole. */
    public void notifyRatingCollectionCardChanged(RatingCollectionCardMessage message, boolean starChanged) {
        // A card that is no longer in the list gives -1, and then nothing is redrawn.
        int index = mDatas.indexOf(message);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }
}
