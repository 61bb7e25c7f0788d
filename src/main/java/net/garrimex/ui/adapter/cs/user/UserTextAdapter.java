/*
 * Draws the user's own text messages (type 200). Images, videos and files from the user go to
 * their own rows. The bind runs the base binding, then the container with its actions and quote,
 * then the text itself along with any quoted message.
 */
package net.garrimex.ui.adapter.cs.user;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;

/**
 * The user's own text messages.
 */
public class UserTextAdapter extends BaseMsgAdapter {

    public UserTextAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_user");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        // Only an exact 200 matches, so the other 2xx types never reach this row.
        return item.getMsgType() == 200;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        setupContainerWithActionAndQuotation(holder, message);
        setupTextMessageWithQuotedView(holder, message);
    }
}
