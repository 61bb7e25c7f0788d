/*
 * Checks which long-press actions ActionUtils offers for a message, and its copy and select-all
 * helpers. Reply depends on the kind of message. Translate depends on AppInfo.translateEnabled, on
 * the message and on its content. Copy writes the clipboard, and selectAll finds a rich TextView
 * inside a bubble layout. The static translate flag is set back to false before the test ends.
 */
package net.garrimex.ui.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Selection;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.AppInfo;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.utils.RichSlicer;
import net.garrimex.ui.cs.action.ActionUtils;
import net.garrimex.utils.ResResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionUtilsTest {

    @Test
    public void offersCopyAndSelectAll() {
        Context context = RuntimeEnvironment.getApplication();
        ResResolver.init(context);
        AgentMessage agent = new AgentMessage();
        agent.setMsgType(100);
        agent.setMessageList("hello there");
        Message hint = new Message();
        hint.setMsgType(1);
        // An agent message with msgType 100 can be replied to, and a plain message with msgType 1
        // cannot.
        assertTrue(ActionUtils.addReplyAction(agent));
        assertFalse(ActionUtils.addReplyAction(hint));

        AppInfo.translateEnabled = false;
        assertFalse(ActionUtils.addTranslateAction(agent));
        AppInfo.translateEnabled = true;
        // Translation is offered only once the global flag is on.
        assertTrue(ActionUtils.addTranslateAction(agent));
        agent.setMessageList("see https://e.com");
        // Once the content contains a link, the translate action is no longer offered.
        assertFalse(ActionUtils.addTranslateAction(agent));
        UserMessage user = new UserMessage();
        user.setMessageList("hello");
        // A user message is not offered translation, even with the flag on.
        assertFalse(ActionUtils.addTranslateAction(user));
        AppInfo.translateEnabled = false;

        ActionUtils.copy(context, "copied");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The bubble holds a plain TextView first and the rich text one level down, inside a
        // nested layout.
        LinearLayout bubble = new LinearLayout(context);
        LinearLayout inner = new LinearLayout(context);
        bubble.addView(new TextView(context));
        bubble.addView(inner);
        TextView rich = new RichSlicer(context).getRichTextMsg(agent);
        inner.addView(rich);
        // selectAll reaches the nested rich TextView and selects all of it, from 0 to its length.
        ActionUtils.selectAll(bubble);
        assertEquals(0, Selection.getSelectionStart(rich.getText()));
        assertEquals(rich.getText().length(), Selection.getSelectionEnd(rich.getText()));
    }
}
