/*
 * Draws an attachment slice as a small file-entry view in place of the slice's URL text. render
 * fills an inflated view once, measures it and lays it out off-screen, then attaches it as a span
 * over the slice's range. getSize and draw then reuse that measured size on every layout pass.
 * Because the view never joins the window, it must already be measured and laid out before the
 * TextView asks for its size.
 */
package net.garrimex.data.model.rpa.msg.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrimex.common.CommonConfig;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Draws an attachment slice as a file entry (icon, name, size, download icon) in place of its URL.
 */
public class AttachmentSpan extends ReplacementSpan {

    /** The laid-out entry that this span draws. */
    final View entry;

    /**
     * Private, so spans are only created through render, which guarantees the entry is already
     * measured.
     */
    private AttachmentSpan(View entry) {
        this.entry = entry;
    }

    public static void render(TextView textView, SpannableStringBuilder ssb, RichMessage.Slice slice) {
        Context context = textView.getContext();
        View entry = View.inflate(context, ResResolver.getLayoutId("garrimex_layout_span_attachment"), null);
        TextView name = entry.findViewById(ResResolver.getViewId("garrimex_tv_file_name"));
        // The name is capped so that a long file name does not widen the entry beyond the bubble.
        name.setMaxWidth(SpanSize.getRightfulMaxWidthForFileName(context));
        int textColor = Styles.getColor(CommonConfig.DefaultValues.textColor);
        Styles.reRenderTextView(name, slice.getFileName(), textColor, true, 14);
        Styles.reRenderTextView(entry.findViewById(ResResolver.getViewId("garrimex_tv_file_size")),
                slice.getFileSize(), Styles.getColorWithAlpha(textColor, 0.6), true, 12);
        SpanSize.renderImageViewWithFixedWidthAndHeight(
                entry.findViewById(ResResolver.getViewId("garrimex_iv_file")), "garrimex_svg_ic_file", 36, 45);
        SpanSize.renderImageViewWithFixedWidthAndHeight(
                entry.findViewById(ResResolver.getViewId("garrimex_iv_download")), "garrimex_svg_ic_download", 23, 20);

        // An UNSPECIFIED spec lets the entry take its natural size. layout is still needed, or
        // entry.draw would paint children at unpositioned bounds.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        entry.measure(unspecified, unspecified);
        entry.layout(0, 0, entry.getMeasuredWidth(), entry.getMeasuredHeight());
        // The span's range must cover the slice's URL text. Each call also sets the text again, so
        // the last slice rendered leaves ssb with all of its spans.
        ssb.setSpan(new AttachmentSpan(entry), slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
    }

    /**
     * Setting the font metrics makes the line exactly as tall as the entry, with the baseline at
     * its bottom. For example, a 240×60 entry returns width 240 with ascent -60 and descent 0.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = fm.top = -entry.getMeasuredHeight();
            fm.descent = fm.bottom = 0;
        }
        return entry.getMeasuredWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // The translate places the entry's top at bottom minus its height. restore undoes the
        // shift so that text and spans drawn afterwards keep their positions.
        canvas.save();
        canvas.translate(x, bottom - entry.getMeasuredHeight());
        entry.draw(canvas);
        canvas.restore();
    }
}
