/*
 * Builds user reply messages on the client side, with type 200 and the caller's timestamp.
 */
package net.garrimex.data.logic.cs.rpa.factory;

import net.garrimex.data.model.rpa.msg.UserMessage;
import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * Messages the user writes.
 */
public class UserMessageFactory {

    /** A sent user text message at the given time; the content may carry attachments. */
    public static Message getUserTaskReplyMessage(String content, long time) {
        UserMessage message = new UserMessage();
        // 200 is the same type that createMessage maps to UserMessage.
        message.setMsgType(200);
        message.setTimestamp(time);
        message.setMessageList(content);
        return message;
    }
}
