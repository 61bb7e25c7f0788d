/*
 * Turns a link or form slice into underlined clickable text. The colour is chosen once in render,
 * and clicks pass the slice's URL to the given listener.
 */
package net.garrimex.data.model.rpa.msg.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import net.garrimex.common.CommonConfig;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.utils.Styles;

/**
 * Draws link and form slices as underlined clickable text that reports its URL.
 */
public class HyperLinkSpan {

    /**
     * For example, a user message on a history page (source 2) and an agent message both get the
     * highlight colour. Only a user message with source 1 gets white.
     */
    public static void render(TextView textView, RichMessage message, SpannableStringBuilder ssb,
                              final RichMessage.Slice slice, final RichSlicer.OnRichTextEventListener listener) {
        // On the user's own bubble in the live chat the text is white, so the link is too.
        final int color = message.isUserMessage() && message.getSource() == 1
                ? Color.WHITE : Styles.getColor(CommonConfig.DefaultValues.highlightTextColor);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // With no listener, the click does nothing.
                if (listener != null) {
                    listener.onUrlClicked(slice.getContent());
                }
            }

            // Overriding updateDrawState replaces the paint's default link colour with the chosen
            // one and keeps the underline on.
            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(true);
            }
        }, slice.getStart(), slice.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
    }
}
