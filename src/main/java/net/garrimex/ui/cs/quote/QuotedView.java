/*
 * A two-line, ellipsized text view shows the quoted message's content in a faded colour. It also
 * sizes itself against the width of the message it sits on.
 */
package net.garrimex.ui.cs.quote;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.garrimex.common.CommonConfig;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.utils.Styles;

/**
 * Shows above a message the message it quotes; hidden when it quotes none.
 */
public class QuotedView extends TextView {

    public QuotedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void update(Message message) {
        boolean quoting = message != null && !TextUtils.isEmpty(message.getRefMsgId());
        // When not quoting, the text is reset to "", so a reused view never keeps an older quote.
        // The colour is the default text colour at 60% alpha, at size 12.
        Styles.reRenderTextView(this, quoting ? message.getRefMsgContent() : "",
                Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor, 0.6), quoting, 12);
    }

    /** At most as wide as the message may be, and at least as wide as it is. */
    public void updateMaxWidth(int maxWidth, int width) {
        setMaxWidth(maxWidth);
        // The minimum is clamped to the maximum: width 300 with maxWidth 240 gives a minimum of
        // 240.
        setMinWidth(Math.min(width, maxWidth));
    }
}
