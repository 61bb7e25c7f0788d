/*
 * Screens subclass this and override only the row events they handle. No callback is abstract, so
 * unhandled taps are silently ignored.
 */
package net.garrimex.ui.adapter.wrapper;

import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * What a tap in a message row asks of its screen; every callback does nothing until overridden.
 */
public class OnAdapterEventWrapper {

    public void onUrlClicked(boolean isForm, String url) {
    }

    public void onMessageQuoted(Message message) {
    }

    public void onMessageTranslated(Message message) {
    }

    public void onRetrySendingMessage(int position, Message message) {
    }
}
