/*
 * Extends rich text with bot-only state that setBotFields reads from the server JSON: whether
 * feedback shows and the current rating, an optional external link and an optional self-service
 * entry. The link and the entry stay null when absent, and the has- methods test exactly that.
 */
package net.garrimex.data.model.rpa.msg;

import android.text.TextUtils;

import net.garrimex.data.logic.cs.rpa.helper.BotTextEvaluate;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.data.model.rpa.msg.bot.ExternalUrl;

import org.json.JSONObject;

/**
 * A bot's answer: rich text, with its helpful / not-helpful state, an optional link and an
 * optional self-service entry.
 */
public class BotMessage extends RichMessage {

    private boolean showFeedback;
    /**
     * The feedback the user gave; setUserFeedback lists the values it accepts.
     */
    private int userFeedback;
    private ExternalUrl externalUrl;
    private SelfService selfService;

    /** Reads the feedback state, the link and the self-service entry from the server message. */
    public void setBotFields(JSONObject json) {
        // BotTextEvaluate decides both feedback values from the JSON; this class only copies them.
        BotTextEvaluate.Resolved feedback = BotTextEvaluate.resolve(json);
        showFeedback = feedback.showFeedback;
        userFeedback = feedback.userFeedback;
        JSONObject url = json.optJSONObject("externalUrl");
        // A link is kept only when "link" is non-empty, and a missing title falls back to the
        // link; for example, {"link":"L"} gives a title and a link that are both "L".
        if (url != null && !TextUtils.isEmpty(url.optString("link"))) {
            externalUrl = new ExternalUrl(url.optString("title", url.optString("link")), url.optString("link"));
        }
        JSONObject service = json.optJSONObject("selfService");
        // Any selfService object creates the entry, even one without a url; a missing enableSend
        // reads as false.
        if (service != null) {
            selfService = new SelfService(service.optString("url"), service.optBoolean("enableSend"));
        }
    }

    public boolean isShowFeedback() {
        return showFeedback;
    }

    public int getUserFeedback() {
        return userFeedback;
    }

    /** 1 helpful, 2 not helpful; anything else reads as 0, not rated. */
    public void setUserFeedback(int userFeedback) {
        this.userFeedback = BotTextEvaluate.sanitize(userFeedback);
    }

    public boolean hasExternalUrl() {
        return externalUrl != null;
    }

    public ExternalUrl getExternalUrl() {
        return externalUrl;
    }

    public boolean hasSelfService() {
        return selfService != null;
    }

    public SelfService getSelfService() {
        return selfService;
    }

    /**
     * A self-service page the bot points to. When sending is enabled the chat sends it as a
     * message; otherwise a "view details" link opens it.
     */
    public static class SelfService {
        private final String url;
        private final boolean enableSend;

        public SelfService(String url, boolean enableSend) {
            this.url = url;
            this.enableSend = enableSend;
        }

        public String getUrl() {
            return url;
        }

        public boolean isEnableSend() {
            return enableSend;
        }
    }
}
