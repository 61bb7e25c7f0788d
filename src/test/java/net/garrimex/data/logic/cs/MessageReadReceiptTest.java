/*
 * Pins down the pure rules behind read receipts. The tests cover parsing the watermark and enabled
 * flag, choosing HIDDEN, READ or UNREAD for a message, and when the watermark may advance. They
 * also cover where the bot status is read from and which colours a receipt uses.
 */
package net.garrimex.data.logic.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageReadReceiptTest {

    @Test
    public void parsesWatermarkAndFlag() throws Exception {
        // " 42 " parses to 42 after trimming, while a negative or non-numeric value gives 0.
        assertEquals(42L, MessageReadReceipt.parseWatermark(new JSONObject().put("messageReadTime", " 42 ")));
        assertEquals(0L, MessageReadReceipt.parseWatermark(new JSONObject().put("messageReadTime", "-5")));
        assertEquals(0L, MessageReadReceipt.parseWatermark(new JSONObject().put("messageReadTime", "abc")));
        MessageReadReceipt.Snapshot snapshot = MessageReadReceipt.parseExpandField(
                new JSONObject().put("isMessageReadStatusEnabled", true).put("messageReadTime", 9));
        assertTrue(snapshot.enabled);
        assertEquals(9L, snapshot.watermark);
        // A null expand field yields a disabled snapshot rather than an error.
        assertFalse(MessageReadReceipt.parseExpandField(null).enabled);
    }

    @Test
    public void displayState() {
        // Any one of these makes the state HIDDEN: a true sixth or seventh argument, a false first
        // argument, type 203, or a fifth argument of 2.
        assertEquals(MessageReadReceipt.HIDDEN, MessageReadReceipt.displayState(true, 5, 1, 200, 1, false, true));
        assertEquals(MessageReadReceipt.HIDDEN, MessageReadReceipt.displayState(true, 5, 1, 200, 1, true, false));
        assertEquals(MessageReadReceipt.HIDDEN, MessageReadReceipt.displayState(false, 5, 1, 200, 1, false, false));
        assertEquals(MessageReadReceipt.HIDDEN, MessageReadReceipt.displayState(true, 5, 1, 203, 1, false, false));
        assertEquals(MessageReadReceipt.HIDDEN, MessageReadReceipt.displayState(true, 5, 1, 200, 2, false, false));
        // With the second and third arguments equal (5 and 5) the message is READ; with 0 against
        // 1 it is UNREAD.
        assertEquals(MessageReadReceipt.READ, MessageReadReceipt.displayState(true, 5, 5, 204, 1, false, false));
        assertEquals(MessageReadReceipt.UNREAD, MessageReadReceipt.displayState(true, 0, 1, 201, 1, false, false));
        // Differing states call for the row to be rebound.
        assertTrue(MessageReadReceipt.needsRebind(MessageReadReceipt.READ, MessageReadReceipt.UNREAD));
    }

    @Test
    public void watermarkAdvanceRules() throws Exception {
        // The watermark only moves forward. 400 keeps 500 and 600 replaces it; a current 0 takes
        // 300; an incoming 0 is ignored; a false flag keeps the current value.
        assertEquals(500L, MessageReadReceipt.applyIncomingWatermark(true, 500, 400));
        assertEquals(600L, MessageReadReceipt.applyIncomingWatermark(true, 500, 600));
        assertEquals(300L, MessageReadReceipt.applyIncomingWatermark(true, 0, 300));
        assertEquals(500L, MessageReadReceipt.applyIncomingWatermark(true, 500, 0));
        assertEquals(500L, MessageReadReceipt.applyIncomingWatermark(false, 500, 600));

        // -1, 1002 and 2001 don't advance the watermark, while 200 does.
        assertFalse(MessageReadReceipt.shouldAdvanceOnBotHttpStatus(-1));
        assertFalse(MessageReadReceipt.shouldAdvanceOnBotHttpStatus(1002));
        assertFalse(MessageReadReceipt.shouldAdvanceOnBotHttpStatus(2001));
        assertTrue(MessageReadReceipt.shouldAdvanceOnBotHttpStatus(200));

        // The status is read from a top-level bot or from data.bot. A status of 0, or a null body,
        // gives -1.
        assertEquals(7, MessageReadReceipt.parseBotHttpStatus(new JSONObject()
                .put("welcomeBot", new JSONObject()).put("bot", new JSONObject().put("status", 7))));
        assertEquals(8, MessageReadReceipt.parseBotHttpStatus(new JSONObject()
                .put("data", new JSONObject().put("bot", new JSONObject().put("status", 8)))));
        assertEquals(-1, MessageReadReceipt.parseBotHttpStatus(new JSONObject()
                .put("bot", new JSONObject().put("status", 0))));
        assertEquals(-1, MessageReadReceipt.parseBotHttpStatus(null));

        // Only the first case advances: 100 with the flag set. 200 with the flag set does not, and
        // neither does 150 without it.
        assertTrue(MessageReadReceipt.shouldAdvanceOnIncomingPeerMessage(100, true));
        assertFalse(MessageReadReceipt.shouldAdvanceOnIncomingPeerMessage(200, true));
        assertFalse(MessageReadReceipt.shouldAdvanceOnIncomingPeerMessage(150, false));

        // Only the case with the second flag true and the third false advances.
        assertTrue(MessageReadReceipt.shouldAdvanceOnMqttBottomStepLanding(200, true, false));
        assertFalse(MessageReadReceipt.shouldAdvanceOnMqttBottomStepLanding(200, true, true));
        assertFalse(MessageReadReceipt.shouldAdvanceOnMqttBottomStepLanding(200, false, false));
    }

    @Test
    public void receiptColours() {
        // READ keeps the second colour's RGB under alpha 0x73, which is 115 of 255. UNREAD with
        // 0x00FFFFFF and 0 gives opaque grey 0xFF6B6B6B.
        assertEquals(0x73123456, MessageReadReceipt.receiptTextColor(MessageReadReceipt.READ, 0, 0xFF123456));
        assertEquals(0xFF6B6B6B, MessageReadReceipt.receiptTextColor(MessageReadReceipt.UNREAD, 0x00FFFFFF, 0));
        // The bubble's alpha is replaced by full opacity. HIDDEN gives 0, which is transparent,
        // whatever the colours.
        assertEquals(0xFF102030, MessageReadReceipt.unreadAccentFromBubble(0x10102030));
        assertEquals(0, MessageReadReceipt.receiptTextColor(MessageReadReceipt.HIDDEN, 0xFFFFFFFF, 0xFF000000));
    }
}
