/*
 * Static helpers for message actions: they decide whether reply and translate apply to a message,
 * copy text to the clipboard, and select all text in a message view by locating its marked
 * TextView.
 */
package net.garrimex.ui.cs.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.garrimex.common.AppInfo;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;

public class ActionUtils {
    /**
     * Reply is offered for any non-null message that reports itself as quotable.
     */
    public static boolean addReplyAction(Message message) {
        return message != null && message.isQuotable();
    }

    public static boolean isTextMessage(Message message) {
        // Only a rich message made of exactly one slice, with that slice being text, counts; a
        // message with text plus an image has two slices and returns false.
        if (message instanceof RichMessage) {
            List<RichMessage.Slice> slices = ((RichMessage) message).getMessageSlices();
            if (slices != null && slices.size() == 1) {
                return slices.get(0).getType() == RichMessage.Slice.TEXT;
            }
        }
        return false;
    }

    public static boolean addTranslateAction(View textMessage, Message message) {
        // Translation is offered only when it is enabled app-wide, for an agent message not yet
        // translated whose content is a single text slice.
        if (AppInfo.translateEnabled && message instanceof AgentMessage) {
            return !((AgentMessage) message).isTranslated() && isTextMessage(message);
        }
        return false;
    }

    public static boolean addTranslateAction(Message message) {
        return addTranslateAction(null, message);
    }

    public static void copy(Context ctx, String content) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with plain text labelled GarriMex.
        clipboard.setPrimaryClip(ClipData.newPlainText("GarriMex", content));
    }

    public static void selectAll(View textView) {
        final TextView selectAllTextView = ActionUtils.findRichTextView(textView);
        if (selectAllTextView != null) {
            // The cast requires the view's text to be Spannable; all of it is selected before the
            // long click is performed.
            Selection.selectAll((Spannable) selectAllTextView.getText());
            selectAllTextView.performLongClick();
            long now = SystemClock.uptimeMillis();
            // An ACTION_UP at the view's bottom-right corner. It ends the touch sequence
            // begun by the long click.
            MotionEvent event = MotionEvent.obtain(now, now + 1, MotionEvent.ACTION_UP,
                    selectAllTextView.getWidth(), selectAllTextView.getHeight(), 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            selectAllTextView.dispatchTouchEvent(event);
        }
    }

    /**
     * searching recursively
     */
    public static TextView findRichTextView(View currentView) {
        // Searches depth-first over the children; a TextView whose id is Integer.MAX_VALUE
        // matches, a later match replaces an earlier one, and null comes back if none matches.
        // currentView must be a ViewGroup, as it is cast without a check.
        TextView richTextView = null;
        if (currentView != null) {
            ViewGroup messageLayout = (ViewGroup) currentView;
            for (int i = 0; i < messageLayout.getChildCount(); i++) {
                View child = messageLayout.getChildAt(i);
                if (child instanceof ViewGroup) {
                    TextView found = ActionUtils.findRichTextView(child);
                    if (found != null) {
                        richTextView = found;
                    }
                } else if (child instanceof TextView) {
                    if (child.getId() == Integer.MAX_VALUE) {
                        richTextView = (TextView) child;
                    }
                }
            }
        }
        return richTextView;
    }
}
