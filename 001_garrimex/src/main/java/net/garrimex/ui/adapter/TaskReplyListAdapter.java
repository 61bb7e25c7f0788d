package net.garrimex.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.adapter.cs.agent.AgentTextAdapter;
import net.garrimex.ui.adapter.cs.file.FileMsgAdapter;
import net.garrimex.ui.adapter.cs.file.ImageMsgAdapter;
import net.garrimex.ui.adapter.cs.user.UserTextAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;

/**
 * The replies of a task, oldest first.
 */
public class TaskReplyListAdapter extends MultiItemTypeAdapter<Message> {

    private final List<BaseMsgAdapter> rows = new ArrayList<>();

    public TaskReplyListAdapter(Context context, Fragment fragment) {
        super(context);
        rows.add(new AgentTextAdapter(context, fragment));
        rows.add(new UserTextAdapter(context, fragment));
        rows.add(new ImageMsgAdapter(context, fragment));
        rows.add(new FileMsgAdapter(context, fragment));
        for (int i = 0; i < rows.size(); i++) {
            addItemViewDelegate(i, rows.get(i));
        }
    }

    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        for (BaseMsgAdapter row : rows) {
            row.setOnAdapterEventWrapper(wrapper);
        }
    }

    public void update(List<Message> replies) {
        setDataList(replies == null ? new ArrayList<Message>() : new ArrayList<>(replies));
    }

    /** Adds a reply after the others. */
    public void update(Message reply) {
        mDatas.add(reply);
        notifyItemInserted(mDatas.size() - 1);
    }

    public void remove(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
    }
}
