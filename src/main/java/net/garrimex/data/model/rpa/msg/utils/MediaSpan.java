/*
 * Renders image and video slices of a rich message as spans inside a shared SpannableStringBuilder
 * shown by a TextView. Each render first covers the slice's range with a fixed 100x150 dp
 * placeholder image and sets the text. It then loads the real bitmap with Glide. When the bitmap
 * is ready, it is scaled, gets a centred play icon if it is a video frame, and is set over the
 * same range with a click span. The text is then set again and SpanSize reapplies the width limit.
 * Video rendering first asks MediaUtils for a frame image path, then runs the image path with that
 * path as the URL to load.
 */
package net.garrimex.data.model.rpa.msg.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.garrimex.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.ui.helper.BitmapHelper;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class MediaSpan {

  /**
   * A null or empty mediaUrl means the slice content itself is loaded. A mediaUrl that differs
   * from the content marks the slice as a video, so the frame gets a play icon. For example,
   * content "a.mp4" with mediaUrl "/x/frame.jpg" gives isVideo true.
   */
  public static void renderImage(TextView textView, SpannableStringBuilder ssb,
      final RichMessage.Slice slice, String mediaUrl, final int displayMode, final boolean isShowCircleProgress, final RichSlicer.OnRichTextEventListener listener) {
    if (textView == null) {
      return;
    }
    final Context context = textView.getContext();
    // Glide refuses to start a load for a destroyed activity, so the method returns before
    // anything is set, not even the placeholder.
    if (context instanceof Activity && ((Activity) context).isFinishing()) {
      GarriMexLog.e("You cannot start a load for a destroyed activity, interrupt current invoke.");
      return;
    }
    loadPlaceholder(textView, ssb, slice);
    if (TextUtils.isEmpty(mediaUrl)) {
      mediaUrl = slice.getContent();
    }
    // When mediaUrl was empty it now equals the content, so this stays false and no play icon is
    // drawn.
    final boolean isVideo = !slice.getContent().equals(mediaUrl);
    Glide.with(context)
        .load(mediaUrl)
        .asBitmap()
        .into(new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource,
                                      GlideAnimation<? super Bitmap> glideAnimation) {
            int[] bounds = BitmapHelper.computeSize(resource.getWidth(), resource.getHeight());
            // Preview mode replaces the default size with one derived from the screen width.
            if (displayMode == RichSlicer.DISPLAY_MODE_PREVIEW) {
              bounds = BitmapHelper.computeSizeBasedOnScreenWidth(resource.getWidth(), resource.getHeight());
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(resource, bounds[0], bounds[1], false);
            if (isVideo) {
              drawPlayButtonToVideoSpan(context, bitmap, bounds);
            }
            ImageSpan imageSpan = new ImageSpan(context, bitmap);
            // The image covers the same start and end range as the placeholder, so the loaded
            // picture shows in place of it.
            ssb.setSpan(imageSpan, slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // The click reports the slice content, not the frame path that was loaded, so a tapped
            // video frame yields the video URL.
            ClickableSpan clickSpan = new ClickableSpan() {
              @Override
              public void onClick(View widget) {
                if (listener != null) {
                  listener.onUrlClicked(slice.getContent());
                }
              }
            };
            ssb.setSpan(clickSpan, slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE); // Add media click event

            // The text is assigned again so that the spans added in this callback take effect in
            // the view.
            textView.setText(ssb);
            // The image changes the text's size, so the width cap is reapplied and listeners are
            // told the new width.
            SpanSize.adjustTextWidth(textView, displayMode, isShowCircleProgress, listener);
            if (listener != null) {
              listener.onMediaSizeResolved();
            }
          }
        });
  }

  /**
   * The placeholder shows while the frame path is resolved. renderImage then sets the placeholder
   * a second time before loading. If the returned path is empty, renderImage falls back to the
   * slice content and no play icon is drawn.
   */
  public static void renderVideo(final TextView textView, final SpannableStringBuilder ssb,
      final RichMessage.Slice slice, final int displayMode, final boolean isShowCircleProgress, final RichSlicer.OnRichTextEventListener listener) {
    loadPlaceholder(textView, ssb, slice);
    MediaUtils.getImageForVideo(slice.getContent(), new MediaUtils.OnLoadVideoImageListener() {
      @Override
      public void onLoadImage(String path) {
        renderImage(textView, ssb, slice, path, displayMode, isShowCircleProgress, listener);
      }
    });
  }

  /**
   * Draws the play icon at its intrinsic size, centred on the bitmap, directly into that bitmap.
   * For bounds 300x200 and a 48x48 icon, left is 126 and top is 76. An icon larger than the bitmap
   * gets negative offsets and is clipped. Nothing is drawn if the drawable cannot be resolved.
   */
  static void drawPlayButtonToVideoSpan(Context context, Bitmap bitmap, int[] bounds) {
    Canvas bitmapCanvas = new Canvas(bitmap);
    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.garrimex_svg_ic_play);
    if (drawable != null) {
      int measuredWidth = drawable.getIntrinsicWidth();
      int measuredHeight = drawable.getIntrinsicHeight();
      int left = (bounds[0] - measuredWidth) / 2;
      int top = (bounds[1] - measuredHeight) / 2;
      drawable.setBounds(left, top, left + measuredWidth, top + measuredHeight);
      drawable.draw(bitmapCanvas);
    }
  }

  /**
   * Rasterises the placeholder layout into a bitmap so it can sit inside text as an ImageSpan.
   */
  private static void loadPlaceholder(TextView textView, SpannableStringBuilder ssb,
      RichMessage.Slice slice) {
    if (textView == null) {
      return;
    }
    Context context = textView.getContext();
    View placeholderView = View.inflate(context,
        ResResolver.getLayoutId("garrimex_layout_span_placeholder"), null);
    // Both sides are measured EXACTLY, so the bitmap is 100x150 dp whatever the layout's own sizes
    // are.
    placeholderView.measure(
        View.MeasureSpec.makeMeasureSpec(Styles.dpToPx(context, 100.0F), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(Styles.dpToPx(context, 150.0F), View.MeasureSpec.EXACTLY));
    // A view must be laid out before draw so that its children have positions. Without this step
    // the bitmap would be drawn empty or misplaced.
    placeholderView.layout(0, 0, placeholderView.getMeasuredWidth(),
        placeholderView.getMeasuredHeight());
    Bitmap placeholderBitmap = Bitmap.createBitmap(placeholderView.getMeasuredWidth(),
        placeholderView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    placeholderView.draw(new Canvas(placeholderBitmap));

    Drawable drawable = new BitmapDrawable(context.getResources(), placeholderBitmap);
    // ImageSpan sizes itself from the drawable bounds, so the bounds are set to match the measured
    // size.
    drawable.setBounds(0, 0, Styles.dpToPx(context, 100.0F), Styles.dpToPx(context, 150.0F));
    ImageSpan imageSpan = new ImageSpan(drawable);
    ssb.setSpan(imageSpan, slice.getStart(), slice.getEnd(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    textView.setText(ssb);
  }
}
