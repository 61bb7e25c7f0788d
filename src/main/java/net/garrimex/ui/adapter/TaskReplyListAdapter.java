/*
 * Lists a task's replies using the conversation rows. It adds calls to append one reply or drop
 * one by position, and each call notifies only the row it touches.
 */
package net.garrimex.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * The replies of a task, oldest first, drawn by the same rows as a conversation.
 */
public class TaskReplyListAdapter extends MessageListAdapter {

    public TaskReplyListAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public void update(List<Message> replies) {
        update(replies, false);
    }

    /** Adds a reply after the others. */
    public void update(Message reply) {
        // The new reply's position is the old size. For example, with three replies it is inserted
        // at 3.
        mDatas.add(reply);
        notifyItemInserted(mDatas.size() - 1);
    }

    /**
     * The position must be a current index into the list.
     */
    public void remove(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
    }
}
