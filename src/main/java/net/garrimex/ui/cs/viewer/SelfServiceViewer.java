/*
 * Turns a bot's self-service entry into a browser launch of its URL.
 */
package net.garrimex.ui.cs.viewer;

import android.content.Context;
import android.text.TextUtils;

import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.utils.AppInfoUtil;

/**
 * Opens a self-service entry the bot pointed to.
 */
public class SelfServiceViewer {

    /** Opens the entry's page; the other values name where it was opened from. */
    public void getService(Context context, BotMessage.SelfService service, String title, boolean fromFaq,
                           String faqId, boolean fromHistory, String source) {
        // Only the URL is used; the title, origin flags and ids do not affect what opens. A null
        // entry or empty URL does nothing.
        if (service != null && !TextUtils.isEmpty(service.getUrl())) {
            AppInfoUtil.openWithBrowser(context, service.getUrl());
        }
    }
}
