/*
 * Shows each type 1 message as one centered hint line holding a date formatted from the message
 * content, and hides the row whenever that content cannot be turned into a date.
 */
package net.garrimex.ui.adapter.cs.other;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.garrimex.common.CommonConfig;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

@SuppressWarnings("All")
public class TimeMsgAdapter extends BaseMsgAdapter {
    public TimeMsgAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_hint");
    }

    @Override
    public boolean isForViewType(Message message, int position) {
        // Type 1 is the only type this adapter accepts.
        return message.getMsgType() == 1;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        // The whole row view is cast to TextView, so the hint layout's root must itself be a
        // TextView.
        TextView tv = (TextView) holder.getConvertView();
        try {
            // Content must parse as a long for DateFormatUtil. Null or non-numeric content throws.
            Styles.reRenderTextView(tv , DateFormatUtil.getProperDate(mContext.getResources(), Long.parseLong(message.getContent())),
                    Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor , 0.7f) , 
                    true , 
                    14);
            // Visibility is set again on success because a reused row may have been hidden by an
            // earlier failed convert.
            tv.setVisibility(View.VISIBLE);
            
        } catch (Exception e) {
            // A failed parse or format hides the row instead of showing raw text.
            tv.setVisibility(View.GONE);
        }
    }
}
