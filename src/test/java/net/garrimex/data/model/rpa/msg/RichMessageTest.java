/*
 * Checks how server JSON turns into chat message objects and how a rich message splits its content
 * into typed slices. MessageFactory builds single messages, HistoryHelper builds whole history
 * pages, and setMessageList parses content straight into a message. Each test then reads back
 * content, slices, file sizes or form URLs. The tests write static state in AppInfo, UserSession
 * and the ProcessEntranceHelper singleton, so values set here stay visible to later tests in the
 * same run.
 */
package net.garrimex.data.model.rpa.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.garrimex.common.AppInfo;
import net.garrimex.common.UserSession;
import net.garrimex.data.localize.config.ProcessEntranceHelper;
import net.garrimex.data.logic.cs.rpa.factory.MessageFactory;
import net.garrimex.data.logic.cs.rpa.helper.HistoryHelper;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.data.model.rpa.msg.bot.FormUrl;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichMessageTest {

    /**
     * Shared content text: a form URL whose formUrlTitle is Survey, an image URL, a video URL and
     * a plain page link, in that order.
     */
    static final String TEXT = "see https://e.com/f?a=1&formUrlTitle=Survey and https://e.com/x.png https://e.com/v.mp4 https://e.com/page";

    /** A message content with one file attachment, as the server sends it. */
    static String content() throws Exception {
        // The result is itself a JSON string, which serverJsonBecomesMessages nests once more
        // under "content". The file attachment has a space in its name and a size of 1536, so URL
        // encoding and size formatting both show up in the results.
        return new JSONObject().put("content", TEXT).put("attachments", new JSONArray()
                .put(new JSONObject().put("url", "https://e.com/doc").put("filename", "a b.pdf").put("type", "file").put("size", 1536))
                .put(new JSONObject().put("url", "https://e.com/y.jpg").put("type", "image"))).toString();
    }

    @Before
    public void setUp() {
        // ResResolver is initialised from the Robolectric application before each test, so lookups
        // through it have a context.
        ResResolver.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverJsonBecomesMessages() throws Exception {
        // msgType 100 with role bot yields a BotMessage. Its string content is parsed in turn, so
        // getContent shows the form link replaced by its title "Survey".
        Message bot = MessageFactory.createMessage(new JSONObject().put("msgType", 100).put("role", "bot")
                .put("msgStatus", 3).put("timestamp", 1700L).put("nickname", "Bot").put("content", content())
                .put("showFeedback", true).put("feedback", 2)
                .put("externalUrl", new JSONObject().put("title", "More").put("link", "https://e.com/more")));
        assertTrue(bot instanceof BotMessage);
        assertEquals(3, bot.getMsgStatus());
        assertEquals(1700L, bot.getTimestamp());
        assertEquals("Bot", bot.getNickname());
        assertTrue(bot.getContent().startsWith("see Survey and"));
        // Slice 9 is the attachment, as in slicesAtTheirOffsets, so content that comes through the
        // factory splits the same way as content set directly.
        assertEquals(RichMessage.Slice.ATTACHMENT, ((RichMessage) bot).getMessageSlices().get(9).getType());
        assertEquals(2, ((BotMessage) bot).getUserFeedback());
        assertEquals("https://e.com/more", ((BotMessage) bot).getExternalUrl().getLink());
        // No selfService object is given, so hasSelfService is false.
        assertFalse(((BotMessage) bot).hasSelfService());

        // One history page mixing five msgType values, each mapped to its own class below.
        JSONArray page = new JSONArray()
                .put(new JSONObject().put("msgType", 1).put("content", "1700"))
                .put(new JSONObject().put("msgType", 200).put("content", "{order 77} still missing"))
                .put(new JSONObject().put("msgType", 100).put("role", "agent").put("content", "hello"))
                .put(new JSONObject().put("msgType", 204).put("content", "https://e.com/doc").put("fileName", "a.pdf").put("fileSize", 2048))
                .put(new JSONObject().put("msgType", 4).put("intents", new JSONArray().put(new JSONObject().put("intentName", "Pay"))));
        // The second argument becomes every message's source, and every message is marked as
        // pulled from history.
        List<Message> messages = HistoryHelper.getHistoryList(new JSONObject().put("messages", page).toString(), 2);
        assertEquals(Message.class, messages.get(0).getClass());
        assertEquals("1700", messages.get(0).getContent());
        assertTrue(messages.get(1) instanceof UserMessage);
        // A user message's content that contains braces is kept verbatim, not parsed as JSON.
        assertEquals("{order 77} still missing", messages.get(1).getContent());
        assertTrue(messages.get(2) instanceof AgentMessage);
        // A fileSize of 2048 bytes is shown as 2048 / 1024 = "2.0 KB".
        assertEquals("2.0 KB", ((FileMessage) messages.get(3)).getFileSize());
        assertEquals("Pay", ((SmartIntentCardMessage) messages.get(4)).getCurrentIntentList().get(0).getIntentName());
        for (Message message : messages) {
            assertTrue(message.isFromPullHistory());
            assertEquals(2, message.getSource());
        }
    }

    @Test
    public void slicesAtTheirOffsets() throws Exception {
        AppInfo.appId = "app";
        RichMessage message = new UserMessage();
        message.setMessageList(content());
        // Calling setMessageList twice gives the same content and slices as calling it once, so
        // each call replaces the earlier parse rather than appending to it.
        message.setMessageList(content());
        // The file attachment is rendered as its URL with filename and fileSize added as query
        // parameters, and the space in "a b.pdf" becomes "+".
        String doc = "https://e.com/doc?filename=a+b.pdf&fileSize=1536";
        // The text comes first, then each attachment on its own line after a newline, in the order
        // given.
        assertEquals("see Survey and https://e.com/x.png https://e.com/v.mp4 https://e.com/page\n" + doc
                + "\nhttps://e.com/y.jpg", message.getContent());
        List<RichMessage.Slice> slices = message.getMessageSlices();
        int[] types = new int[slices.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = slices.get(i).getType();
        }
        // Read left to right: text, form link, text, image, text, video, text, page link, newline,
        // file attachment, newline, image attachment. Each text run between links gets a slice of
        // its own.
        assertArrayEquals(new int[]{1, 4, 1, 2, 1, 3, 1, 6, 1, 5, 1, 2}, types);
        RichMessage.Slice form = slices.get(1);
        // Offsets are taken in the rendered content, not the raw text: "see " is 4 characters and
        // the title "Survey" is 6, so the form slice spans 4 to 10.
        assertEquals(4, form.getStart());
        assertEquals(10, form.getEnd());
        // The slice keeps the full form URL, with appId and the other session parameters appended,
        // even though only the title is displayed.
        assertTrue(form.getContent().startsWith("https://e.com/f?a=1&formUrlTitle=Survey&appId=app&"));
        RichMessage.Slice file = slices.get(9);
        // 74 is the first rendered line plus its newline: 15 for "see Survey and ", 19 for each
        // media URL plus a space after each, and 18 for the page link, so 15 + 20 + 20 + 18 + 1 =
        // 74.
        assertEquals(74, file.getStart());
        assertEquals(74 + doc.length(), file.getEnd());
        assertEquals("a b.pdf", file.getFileName());
        // 1536 / 1024 = 1.5, formatted to one decimal as "1.5 KB".
        assertEquals("1.5 KB", file.getFileSize());
        // Quoted content drops whitespace and the file attachment, shows the form link by its
        // title, and replaces media with [Image] or [Video] placeholders. Plain links stay as they
        // are.
        assertEquals("seeSurveyand[Image][Video]https://e.com/page[Image]", message.getQuotedContent());
        // Link content is empty when the message holds more than a bare link.
        assertEquals("", message.getLinkContent());

        // A string that is not JSON is taken as plain content, and a single bare link is then
        // returned as the link content.
        message.setMessageList("https://e.com/page");
        assertEquals("https://e.com/page", message.getLinkContent());
    }

    @Test
    public void formUrlCarriesSessionValues() {
        AppInfo.appId = "app";
        UserSession.userId = "u1";
        UserSession.serverId = "s1";
        // ProcessEntranceHelper.INSTANCE is a shared singleton, so templateId is reset to empty at
        // the end of the test.
        ProcessEntranceHelper.INSTANCE.getCurrentProcess().setTemplateId("t1");
        // getFormattedFormUrl keeps the existing query and appends the session values and fixed
        // flags, ending with the current process's templateId.
        assertEquals("https://e.com/f?x=1&appId=app&userId=u1&serverId=s1&platform=2&sdkVersion=6.2.2&isTicket=1"
                + "&hasPermission=0&fromSdk=1&isCustom=1&templateId=t1", FormUrl.getFormattedFormUrl("https://e.com/f?x=1"));
        // null yields an empty string rather than a URL.
        assertEquals("", FormUrl.getFormattedFormUrl(null));
        assertTrue(FormUrl.isFormUrl("https://e.com/f?a=1&formUrlTitle=T"));
        // isFormUrl accepts formUrlTitle when it follows another parameter, but not when it is the
        // first query parameter.
        assertFalse(FormUrl.isFormUrl("https://e.com/f?formUrlTitle=T"));
        ProcessEntranceHelper.INSTANCE.getCurrentProcess().setTemplateId("");
    }
}
