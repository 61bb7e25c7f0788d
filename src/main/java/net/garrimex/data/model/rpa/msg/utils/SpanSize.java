/*
 * Derives pixel widths for message text, file names and icons from the screen width minus fixed dp
 * margins. Sizes are scaled by the font scale, capped at 1.3. adjustTextWidth applies the text cap
 * only in list mode and reports the laid-out width through the listener.
 */
package net.garrimex.data.model.rpa.msg.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.garrimex.common.CommonConfig;
import net.garrimex.utils.Styles;

public class SpanSize {

  public static int getRightfulMaxWidthForText(Context context, boolean isShowCircleProgress) {
    // On a 1080 px screen at density 3 this starts at 1080 - 30 - 60 - 180 = 810. Showing avatars
    // subtracts 120 + 30, giving 660. The progress flag subtracts a further 30 + 51, giving 579.
    int maxWidth = Styles.getScreenWidth(context) - Styles.dpToPx(context, 10.0F) - Styles.dpToPx(context, 20.0F) - Styles.dpToPx(context, 60.0F);
    if (CommonConfig.DisplayConfig.showAvatar) {
      maxWidth = maxWidth - Styles.dpToPx(context, 40.0F) - Styles.dpToPx(context, 10.0F);
    }
    if (isShowCircleProgress) {
      maxWidth = maxWidth - Styles.dpToPx(context, 10.0F) - Styles.dpToPx(context, 17.0F);
    }
    return maxWidth;
  }

  public static void adjustTextWidth(TextView textView, int displayMode, boolean isShowCircleProgress, final RichSlicer.OnRichTextEventListener listener) {
    if (displayMode == RichSlicer.DISPLAY_MODE_LIST) {
      final int maxWidth = getRightfulMaxWidthForText(textView.getContext(), isShowCircleProgress);
      textView.setMaxWidth(maxWidth);

      if (listener != null) {
        // The posted task runs after the view has had a chance to lay out, so getWidth can be
        // read. A width of 0 falls back to the cap, and a larger width is clamped to it.
        textView.post(() -> {
          int width = textView.getWidth();
          if (width <= 0) {
            width = maxWidth;
          } else {
            width = Math.min(width, maxWidth);
          }
          listener.onTextWidthCalculated(maxWidth, width);
        });
      }
    }
  }

  /**
   * Removes two 20 dp gaps plus the font-scaled 36 and 23 dp from the text cap. At font scale 1
   * that is 99 dp less than the text width.
   */
  public static int getRightfulMaxWidthForFileName(Context context) {
    return getRightfulMaxWidthForText(context, false)
        - Styles.dpToPx(context, 20.0F)
        - Styles.dpToPx(context, getScaledSize(36))
        - Styles.dpToPx(context, 20.0F)
        - Styles.dpToPx(context, getScaledSize(23));
  }

  /**
   * The view must already have layout parameters, because their width and height are overwritten
   * here.
   */
  public static void renderImageViewWithFixedWidthAndHeight(ImageView imageView, String imageFile, int dpWidth, int dpHeight) {
    Context context = imageView.getContext();
    final Drawable drawable = Styles.getClickableDrawable(
        context,
        imageFile,
        Styles.getColor(CommonConfig.DefaultValues.iconColor),
        false
    );
    imageView.setImageDrawable(drawable);
    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
    layoutParams.width = Styles.dpToPx(context, getScaledSize(dpWidth));
    layoutParams.height = Styles.dpToPx(context, getScaledSize(dpHeight));
    imageView.setLayoutParams(layoutParams);
  }

  public static float getScaledSize(float size) {
    // For font scale 1.5 the cap applies, so 36 becomes 46.8. For font scale 0.85, 36 becomes
    // 30.6.
    return size * Math.min(1.3f, CommonConfig.DefaultValues.fontScale);
  }
}
