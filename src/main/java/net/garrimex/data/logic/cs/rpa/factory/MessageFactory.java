/*
 * Turns one server message object into the matching Message subclass. The class is picked by
 * msgType, and for type 100 also by role; the common fields are filled in afterwards. Two helpers
 * unwrap content that arrives as JSON text: getContentObject finds the object that holds the text
 * and attachments, and getPeeledContent extracts the text. HistoryHelper and TaskDetailPresenter
 * pass each entry of their lists through createMessage.
 */
package net.garrimex.data.logic.cs.rpa.factory;

import android.text.TextUtils;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.data.model.rpa.msg.RatingCollectionCardMessage;
import net.garrimex.data.model.rpa.msg.SmartIntentCardMessage;
import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds messages from the server's JSON. One message has this shape (types as in
 * {@link Message}):
 * <pre>
 * {"msgType": 100, "msgStatus": 1, "timestamp": 1700000000000, "nickname": "Anna",
 *  "role": "agent" | "bot" | "user",
 *  "content": "plain text" or "{\"content\": \"text\", \"attachments\": [
 *      {\"url\": \"...\", \"filename\": \"a.pdf\", \"type\": \"image\" | \"video\" | \"file\", \"size\": 1024}]}",
 *  "refMsgId": "", "refMsgContent": "the quoted text", "translatedContent": "", "isDisplayAIIcon": false,
 *  "fileName": "a.pdf", "fileSize": 1024,                       (image, video and file messages)
 *  "showFeedback": true, "feedback": 0,                         (bot)
 *  "externalUrl": {"title": "...", "link": "..."},              (bot)
 *  "selfService": {"url": "...", "enableSend": false},          (bot)
 *  "intents": [{"intentName": "...", "intentList": [...]}],  (type 4)
 *  "card": {...}}                       (type 5, see RatingCollectionCardMessage)
 * </pre>
 */
public class MessageFactory {

    /** The object that holds a content's text and attachments: a nested "content" object, or the object itself. */
    public static JSONObject getContentObject(JSONObject json) {
        // A null json yields null, and a "content" that is text rather than an object leaves json
        // itself as the holder.
        JSONObject nested = json == null ? null : json.optJSONObject("content");
        return nested != null ? nested : json;
    }

    /** The text of a content: its "content" text when it is a JSON object, else the content as it is. */
    public static String getPeeledContent(String content) {
        // Only a text whose trimmed form starts with "{" is tried as JSON; null becomes "" and
        // anything else is returned untouched.
        if (content == null || !content.trim().startsWith("{")) {
            return content == null ? "" : content;
        }
        try {
            JSONTokener tokener = new JSONTokener(content);
            Object json = tokener.nextValue();
            // A text that only starts like an object, or goes on after one, is no JSON.
            if (json instanceof JSONObject && tokener.nextClean() == 0) {
                // For example, {"content":{"content":"hi"}} peels to "hi" through the nested
                // object, and {"content":"hi"} peels to "hi" directly.
                return JsonHelper.optString(getContentObject((JSONObject) json), "content");
            }
        } catch (JSONException e) {
            // Not JSON: the text stays as it is.
        }
        // Reached for a parsed array, for trailing text or on a parse error; for example, {"a":1}
        // x comes back unchanged.
        return content;
    }

    /**
     * json must not be null. Missing fields get defaults: a missing msgType reads as 0 and builds
     * a plain Message, and a missing msgStatus falls back to 1.
     */
    public static Message createMessage(JSONObject json) {
        int msgType = json.optInt("msgType");
        Message message;
        switch (msgType) {
            case 4:
                message = new SmartIntentCardMessage(IntentEntity.parseList(json.optJSONArray("intents")));
                break;
            case 5:
                message = new RatingCollectionCardMessage(json.optJSONObject("card"));
                break;
            case 100:
                // Type 100 becomes a BotMessage only for role "bot"; any other or missing role
                // yields an AgentMessage.
                if ("bot".equals(json.optString("role"))) {
                    BotMessage bot = new BotMessage();
                    bot.setBotFields(json);
                    message = bot;
                } else {
                    message = new AgentMessage();
                }
                break;
            case 200:
                message = new UserMessage();
                break;
            case 101:
            case 102:
            case 104:
            case 107:
            case 201:
            case 202:
            case 204:
                // All these types share FileMessage, and a missing fileSize reads as 0.
                FileMessage file = new FileMessage();
                file.setFileName(json.optString("fileName"));
                file.setFileSize(json.optLong("fileSize"));
                message = file;
                break;
            default:
                message = new Message();
                break;
        }
        // Set after construction on every branch, so the JSON's type replaces whatever a
        // constructor set.
        message.setMsgType(msgType);
        message.setMsgStatus(json.optInt("msgStatus", 1));
        message.setTimestamp(json.optLong("timestamp"));
        message.setNickname(JsonHelper.optString(json, "nickname"));
        message.setRefMsgId(JsonHelper.optString(json, "refMsgId"));
        message.setRefMsgContent(JsonHelper.optString(json, "refMsgContent"));
        message.setTranslatedContent(JsonHelper.optString(json, "translatedContent"));
        message.setDisplayAIIcon(json.optBoolean("isDisplayAIIcon"));
        String content = JsonHelper.optString(json, "content");
        // A rich message always receives the content, even when it is empty, to build its message
        // list; any other message keeps its default content when the field is empty.
        if (message instanceof RichMessage) {
            ((RichMessage) message).setMessageList(content);
        } else if (!TextUtils.isEmpty(content)) {
            message.setContent(content);
        }
        return message;
    }
}
