package net.garrimex.data.model.rpa.msg;

import net.garrimex.data.model.rpa.msg.base.RichMessage;

/**
 * A text message from a human agent; it may carry a translation.
 */
public class AgentMessage extends RichMessage {
}
