/*
 * Claims the agent (104) and user (204) file messages for the shared file-row binding inherited
 * from BaseFileAdapter.
 */
package net.garrimex.ui.adapter.cs.file;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseFileAdapter;
import net.garrimex.utils.ResResolver;

/**
 * File messages of the agent (104) and the user (204).
 */
public class FileMsgAdapter extends BaseFileAdapter {

    public FileMsgAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_file");
    }

    @Override
    public boolean isForViewType(Message item, int position) {
        // The match is on the type number only, with no instanceof check, so any message with type
        // 104 or 204 is sent to this row.
        return item.getMsgType() == 104 || item.getMsgType() == 204;
    }
}
