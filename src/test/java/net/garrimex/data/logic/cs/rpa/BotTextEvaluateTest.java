/*
 * Checks how BotTextEvaluate reads the showFeedback flag, resolves feedback, and decides whether
 * to render. It also checks copying fields into an extension object and building the request data
 * without a FAQ.
 */
package net.garrimex.data.logic.cs.rpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.garrimex.data.logic.cs.rpa.helper.BotTextEvaluate;
import net.garrimex.data.model.rpa.msg.BotMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BotTextEvaluateTest {

    private static boolean show(Object value) throws Exception {
        return BotTextEvaluate.isShowFeedback(new JSONObject().put("showFeedback", value));
    }

    @Test
    public void feedbackRules() throws Exception {
        assertTrue(show(true));
        // Integer 2 counts as shown and 0.5 does not. "TRUE" in capitals counts, but strings are
        // not trimmed, so " 1" is false.
        assertTrue(show(2));
        assertFalse(show(0.5));
        assertTrue(show("TRUE"));
        assertTrue(show("1"));
        assertFalse(show(" 1"));
        assertFalse(BotTextEvaluate.isShowFeedback(new JSONObject()));

        BotTextEvaluate.Resolved resolved = BotTextEvaluate.resolve(new JSONObject().put("showFeedback", 1).put("feedback", 3));
        assertTrue(resolved.showFeedback);
        // A feedback of 3 with the flag set and a feedback of 2 without it both resolve to 0.
        assertEquals(0, resolved.userFeedback);
        assertEquals(0, BotTextEvaluate.resolve(new JSONObject().put("feedback", 2)).userFeedback);

        // A false first argument doesn't render. With it true, a second argument of 0 renders only
        // when the third is false, while 2 renders either way. A null message doesn't render.
        assertFalse(BotTextEvaluate.shouldRender(false, 1, false));
        assertTrue(BotTextEvaluate.shouldRender(true, 0, false));
        assertFalse(BotTextEvaluate.shouldRender(true, 0, true));
        assertTrue(BotTextEvaluate.shouldRender(true, 2, true));
        assertFalse(BotTextEvaluate.shouldRender((BotMessage) null));

        JSONObject ext = new JSONObject().put("feedback", 1);
        // showFeedback is copied over, but a JSON null feedback leaves the existing 1 in place.
        BotTextEvaluate.copyIfPresent(new JSONObject().put("showFeedback", true).put("feedback", JSONObject.NULL), ext);
        assertTrue(ext.getBoolean("showFeedback"));
        assertEquals(1, ext.getInt("feedback"));

        BotMessage message = new BotMessage();
        message.setTimestamp(42L);
        JSONObject request = BotTextEvaluate.requestDataWithoutFaq(message);
        // The message timestamp becomes pointMessageId as a string, and a null message gives "0".
        assertEquals("42", request.getString("pointMessageId"));
        assertEquals("0", BotTextEvaluate.requestDataWithoutFaq(null).getString("pointMessageId"));
    }
}
