/*
 * Defines the base chat message that every row adapter reads. The type number decides both who
 * sent the message and which adapter draws it. Quoting, copying and the sender checks are all
 * derived from that number. Every string field starts as "", so the getters return null only after
 * a setter stores null. Status starts at 1 (sent), and source starts at 1 (live chat).
 */
package net.garrimex.data.model.rpa.msg.base;

import net.garrimex.data.logic.cs.rpa.factory.UserMessageFactory;
import net.garrimex.data.model.rpa.msg.UserMessage;

/**
 * One chat message. Types: 1 time hint, 3/6/7 assignment hints, 4 intent card, 5 rating card,
 * 100-199 from an agent or the bot (100 text, 101 image, 102 video, 104 file, 107 image still
 * loading), 200-299 from the user (200 text, 201 image, 202 video, 204 file). Status: 1 sent,
 * 2 and 4 sending, 3 failed.
 */
public class Message {

    protected int msgType;
    protected int msgStatus = 1;
    protected long timestamp;
    protected String nickname = "";
    protected String content = "";
    protected String refMsgId = "";
    protected String refMsgContent = "";
    protected String translatedContent = "";
    protected boolean displayAIIcon;
    protected boolean fromPullHistory;
    /** Where the message is shown: 1 the live chat, 2 a history or task page. */
    protected int source = 1;

    /**
     * The cast assumes the factory returns a UserMessage for a task reply. Any other type makes
     * this throw ClassCastException.
     */
    public static UserMessage getUserTextMsg(String text) {
        return (UserMessage) UserMessageFactory.getUserTaskReplyMessage(text, System.currentTimeMillis());
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRefMsgId() {
        return refMsgId;
    }

    public void setRefMsgId(String refMsgId) {
        this.refMsgId = refMsgId;
    }

    /** The text of the message this one quotes. */
    public String getRefMsgContent() {
        return refMsgContent;
    }

    public void setRefMsgContent(String refMsgContent) {
        this.refMsgContent = refMsgContent;
    }

    /**
     * Both null and "" count as not translated, so clearing the translation with either value
     * hides it.
     */
    public boolean isTranslated() {
        return translatedContent != null && !translatedContent.isEmpty();
    }

    public String getTranslatedContent() {
        return translatedContent;
    }

    public void setTranslatedContent(String translatedContent) {
        this.translatedContent = translatedContent;
    }

    public boolean isDisplayAIIcon() {
        return displayAIIcon;
    }

    public void setDisplayAIIcon(boolean displayAIIcon) {
        this.displayAIIcon = displayAIIcon;
    }

    public boolean isFromPullHistory() {
        return fromPullHistory;
    }

    public void setFromPullHistory(boolean fromPullHistory) {
        this.fromPullHistory = fromPullHistory;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * The lower bound is inclusive and the upper bound exclusive. For example, 107 counts as an
     * agent message, while 200 is the first user type.
     */
    public boolean isAgentMessage() {
        return msgType >= 100 && msgType < 200;
    }

    public boolean isUserMessage() {
        return msgType >= 200 && msgType < 300;
    }

    /** Agent and user messages can be copied and quoted; hints and cards cannot. */
    public boolean isQuotable() {
        return isAgentMessage() || isUserMessage();
    }

    /** The text a quote or a copy of this message shows. */
    public String getQuotedContent() {
        return content;
    }

    /** The link this message is made of, or "". */
    public String getLinkContent() {
        return "";
    }
}
