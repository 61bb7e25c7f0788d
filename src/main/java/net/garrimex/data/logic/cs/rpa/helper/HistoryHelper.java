/*
 * Parses a history response into messages through MessageFactory and marks each one as coming from
 * history.
 */
package net.garrimex.data.logic.cs.rpa.helper;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.factory.MessageFactory;
import net.garrimex.data.model.rpa.msg.base.Message;

import org.json.JSONArray;

/**
 * Pages of past messages.
 */
public class HistoryHelper {

    /**
     * The messages of a history answer {"messages": [...]}, oldest first, marked as pulled from
     * history and shown in the given place (see {@link Message#getSource()}).
     */
    public static List<Message> getHistoryList(String result, int source) {
        JSONArray array = JsonHelper.getJsonArray(JsonHelper.getJsonObject(result), "messages");
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each entry goes through the same factory as live messages; the history flag and the
            // source are set afterwards, so every message of the page carries them.
            Message message = MessageFactory.createMessage(JsonHelper.getJsonObject(array, i));
            message.setFromPullHistory(true);
            message.setSource(source);
            messages.add(message);
        }
        return messages;
    }
}
