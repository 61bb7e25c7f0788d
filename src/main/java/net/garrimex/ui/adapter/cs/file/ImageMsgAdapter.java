/*
 * Draws image and video messages from both sides of the chat. It claims a message only if it is a
 * FileMessage with one of the image or video types. The bind runs the base binding first, then the
 * container with its actions and quote, then the image load.
 */
package net.garrimex.ui.adapter.cs.file;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;

/**
 * Image and video messages of the agent (101, 102, 107) and the user (201, 202).
 */
public class ImageMsgAdapter extends BaseMsgAdapter {

    public ImageMsgAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_image");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        int type = item.getMsgType();
        // The instanceof check is what makes the cast in convert safe. For example, a type-101
        // message that is not a FileMessage is not matched here.
        return item instanceof FileMessage && (type == 101 || type == 102 || type == 107 || type == 201 || type == 202);
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        setupContainerWithActionAndQuotation(holder, message);
        loadUpImageView(holder, (FileMessage) message);
    }
}
