/*
 * Binds message types 3, 6 and 7 to a layout whose root view is a single TextView. The view shows
 * resolveHintText's string in a dimmed text colour, or is hidden when that string is empty.
 */
package net.garrimex.ui.adapter.cs.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.garrimex.common.CommonConfig;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

@SuppressWarnings("All")
public class AssignStatusAdapter extends BaseMsgAdapter {
    public AssignStatusAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_assign");
    }

    @Override
    public boolean isForViewType(Message message, int position) {
        // Only these three type codes are accepted; any other type returns false.
        int msgType = message.getMsgType();
        return msgType == 3 || msgType == 6 ||
                msgType == 7;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        TextView tv = (TextView) holder.getConvertView();
        // Any exception while resolving or rendering hides the row instead of leaving the bind.
        try {
            String content = resolveHintText(message);
            if (TextUtils.isEmpty(content)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                Styles.reRenderTextView(tv , content , Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor, 0.7f) , true , 14);
            }
        } catch (Exception e) {
            tv.setVisibility(View.GONE);
        }
    }

    private String resolveHintText(Message message) {
        String content = message.getContent();
        int msgType = message.getMsgType();
        // Types 6 and 7 show their content unchanged, so empty content hides the row. Only type 3
        // falls back to the string resource when its content is empty.
        if (msgType == 6 || msgType == 7) {
            return content;
        }

        if(!TextUtils.isEmpty(content)) return content;

        return ResResolver.getString("garrimex_switched_to_agent");
    }
}
