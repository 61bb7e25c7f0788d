/*
 * Builds a TextView for a message. For a rich message it fills the view with spans, one renderer
 * per slice type, all writing into one SpannableStringBuilder. A caller constructs it with a
 * Context, optionally sets the display mode and listener, then calls getRichTextMsg. In list mode
 * a translated message shows its translation; preview mode always shows the original. Image and
 * video slices finish asynchronously, so the returned view keeps changing after it is returned.
 */
package net.garrimex.data.model.rpa.msg.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.utils.Styles;

public class RichSlicer {

  /**
   * In list mode SpanSize caps the text width. Preview mode skips that cap and sizes images from
   * the screen width instead.
   */
  public static final int DISPLAY_MODE_LIST = 1;
  public static final int DISPLAY_MODE_PREVIEW = 2;

  /**
   * The mode is read when a message is rendered, so changing it later does not affect views
   * already built.
   */
  private int displayMode = DISPLAY_MODE_LIST;

  Context mContext;
  /**
   * The listener may be null; the renderers shown here check for that before calling it.
   */
  private OnRichTextEventListener listener;

  public RichSlicer(Context context) {
    mContext = context;
  }

  /**
   * Translation is used only in list mode, and only when the message reports that it is
   * translated.
   */
  private String getRenderedContent(Message message) {
    return message.isTranslated() && displayMode == DISPLAY_MODE_LIST ? message.getTranslatedContent() : message.getContent();
  }

  private TextView getTextViewFromRichText() {
    TextView textView = new TextView(mContext);
    // ActionUtils.selectAll finds the rich text by this id.
    textView.setId(Integer.MAX_VALUE);
    textView.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    ));

    Styles.reRenderTextView(textView, "");

    // Adds 3 dp of extra spacing between lines and keeps the line-height multiplier at 1.
    textView.setLineSpacing(Styles.dpToPx(mContext, 3.0F), 1.0f);

    textView.setTextIsSelectable(true);

    // link movement is left off on some device and OS combinations
    String manufacturer = Build.MANUFACTURER;
    // Movement is skipped on Xiaomi or Redmi devices running exactly API 30, and on Samsung
    // devices at API 26 or lower.
    boolean isXiaoMiPhoneAndroid11 = ("XiaoMi".equalsIgnoreCase(manufacturer) || "RedMi".equalsIgnoreCase(manufacturer)) && Build.VERSION.SDK_INT == Build.VERSION_CODES.R;
    boolean isSamsungAndBelowOreo = "samsung".equalsIgnoreCase(manufacturer) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O;
    if (!isXiaoMiPhoneAndroid11 && !isSamsungAndBelowOreo) {
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    return textView;
  }

  public TextView getRichTextMsg(Message message) {
    // A non-rich message, or one with empty original content, gets a blank TextView. The check
    // uses the original content even when the translation will be shown.
    if (message instanceof RichMessage && !TextUtils.isEmpty(message.getContent())) {
      RichMessage richMessage = (RichMessage) message;
      String showContent = getRenderedContent(message);
      SpannableStringBuilder ssb = new SpannableStringBuilder(showContent);
      TextView textView = getTextViewFromRichText();
      render(textView, richMessage, ssb);
      return textView;
    }
    return new TextView(mContext);
  }

  private void render(TextView textView, RichMessage message, SpannableStringBuilder ssb) {
    try {
      // Slices are handled in order against the same builder. Each slice's start and end index the
      // shown string.
      for (RichMessage.Slice slice : message.getMessageSlices()) {
        switch (slice.getType()) {
          case RichMessage.Slice.TEXT:
            textView.setText(ssb);
            // User messages with source 1 get white text.
            if (message.isUserMessage() && message.getSource() == 1) {
              textView.setTextColor(Color.WHITE);
            }
            break;
          case RichMessage.Slice.IMAGE:
            // A message status of 2 is passed as the circle-progress flag, which narrows the
            // maximum width in SpanSize by 27 dp.
            MediaSpan.renderImage(textView, ssb, slice, null, displayMode, message.getMsgStatus() == 2, listener);
            break;
          case RichMessage.Slice.VIDEO:
            MediaSpan.renderVideo(textView, ssb, slice, displayMode, message.getMsgStatus() == 2, listener);
            break;
          case RichMessage.Slice.FORM:
          case RichMessage.Slice.LINK:
            HyperLinkSpan.render(textView, message, ssb, slice, listener);
            break;
          case RichMessage.Slice.ATTACHMENT:
            AttachmentSpan.render(textView, ssb, slice);
            break;
        }
      }

      Styles.applyCustomTypeface(textView);
      // This applies the width once after all slices, synchronously. Image callbacks apply it
      // again when their bitmaps arrive.
      SpanSize.adjustTextWidth(textView, displayMode, (message.getMsgStatus() == 2), listener);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setDisplayMode(int displayMode) {
    this.displayMode = displayMode;
  }

  public void setOnRichTextEventListener(OnRichTextEventListener listener) {
    this.listener = listener;
  }

  /**
   * onTextWidthCalculated fires only in list mode, after layout. onUrlClicked receives a slice's
   * content. onMediaSizeResolved fires after each image span is set.
   */
  public interface OnRichTextEventListener {
    void onTextWidthCalculated(int maxWidth, int width);
    void onUrlClicked(String url);
    void onMediaSizeResolved();
  }
}
