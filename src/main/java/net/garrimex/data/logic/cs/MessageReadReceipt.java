/*
 * Static rules for read receipts on the player's own messages: reading the enabled flag and read
 * watermark from server JSON, deciding whether a message shows as hidden, unread or read, deciding
 * when the watermark should move, and picking the receipt text color. A caller holds the enabled
 * flag and watermark, passes each incoming watermark through applyIncomingWatermark so it only
 * moves forward, then asks displayState for each message and compares old and new states with
 * needsRebind. No state is held here.
 */
package net.garrimex.data.logic.cs;

import org.json.JSONObject;

public final class MessageReadReceipt {

    public static final int HIDDEN = 0;
    public static final int UNREAD = 1;
    public static final int READ = 2;

    public static final float READ_TEXT_ALPHA = 0.45f;
    public static final double UNREAD_MAX_LUMINANCE = 0.42d;

    public static final String FIELD_ENABLED = "isMessageReadStatusEnabled";
    public static final String FIELD_WATERMARK = "messageReadTime";

    private MessageReadReceipt() {
    }

    public static final class Snapshot {
        public final boolean enabled;
        public final long watermark;

        public Snapshot(boolean enabled, long watermark) {
            this.enabled = enabled;
            this.watermark = watermark;
        }
    }

    /**
     * A null object yields a disabled snapshot with watermark 0.
     */
    public static Snapshot parseExpandField(JSONObject ef) {
        if (ef == null) {
            return new Snapshot(false, 0L);
        }
        boolean enabled = ef.optBoolean(FIELD_ENABLED, false);
        long watermark = parseWatermark(ef);
        return new Snapshot(enabled, watermark);
    }

    /**
     * Tries the field as a number first, then as a trimmed decimal string, so both 123 and " 123 "
     * yield 123. Missing, unparsable, zero or negative values all collapse to 0, the value
     * isValidWatermark rejects.
     */
    public static long parseWatermark(JSONObject jo) {
        if (jo == null) {
            return 0L;
        }
        long numeric = jo.optLong(FIELD_WATERMARK, 0L);
        if (isValidWatermark(numeric)) {
            return numeric;
        }
        String raw = jo.optString(FIELD_WATERMARK, "");
        if (raw == null || raw.length() == 0) {
            return 0L;
        }
        try {
            long parsed = Long.parseLong(raw.trim());
            return isValidWatermark(parsed) ? parsed : 0L;
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    public static boolean isValidWatermark(long watermark) {
        return watermark > 0L;
    }

    public static boolean isFeatureEnabled(boolean enabled, long watermark) {
        return enabled;
    }

    /**
     * Only status 1 together with one of the four listed engine message types qualifies; every
     * other pair hides the receipt.
     */
    public static boolean isApplicablePlayerSuccess(int engineMsgType, int statusValue) {
        if (statusValue != 1) {
            return false;
        }
        switch (engineMsgType) {
            case 200:
            case 201:
            case 202:
            case 204:
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks run in a fixed order: history views hide first, then a disabled feature, then an
     * ineligible message, and only then is the timestamp compared. With watermark 1000, a message
     * at 1000 is READ and one at 1001 is UNREAD; with watermark 0, any positive timestamp stays
     * UNREAD.
     */
    public static int displayState(
            boolean enabled,
            long watermark,
            long messageTimestamp,
            int engineMsgType,
            int statusValue,
            boolean fromPullHistory,
            boolean inHistoryDetail) {
        if (inHistoryDetail || fromPullHistory) {
            return HIDDEN;
        }
        if (!isFeatureEnabled(enabled, watermark)) {
            return HIDDEN;
        }
        if (!isApplicablePlayerSuccess(engineMsgType, statusValue)) {
            return HIDDEN;
        }
        if (messageTimestamp <= watermark) {
            return READ;
        }
        return UNREAD;
    }

    /**
     * Keeps the watermark from moving backward: with current 500, incoming 400 keeps 500 and
     * incoming 600 gives 600. A disabled feature or a non-positive incoming value leaves the
     * current value, and a current value of 0 accepts any positive incoming one.
     */
    public static long applyIncomingWatermark(boolean enabled, long currentWatermark, long incomingWatermark) {
        if (!enabled || !isValidWatermark(incomingWatermark)) {
            return currentWatermark;
        }
        if (isValidWatermark(currentWatermark) && incomingWatermark <= currentWatermark) {
            return currentWatermark;
        }
        return incomingWatermark;
    }

    public static boolean needsRebind(int previousState, int newState) {
        return previousState != newState;
    }

    /**
     * Any positive status advances except the two excluded codes; 0 and the -1 that
     * parseBotHttpStatus returns for a missing status never do.
     */
    public static boolean shouldAdvanceOnBotHttpStatus(int botStatus) {
        if (botStatus <= 0) {
            return false;
        }
        return botStatus != 1002
                && botStatus != 2001;
    }

    /**
     * Looks for the bot object at welcomeBot, then bot, then the same two keys under data,
     * treating an empty object as absent. Returns -1 when the chosen object has no status key or
     * its status is not positive.
     */
    public static int parseBotHttpStatus(JSONObject response) {
        if (response == null) {
            return -1;
        }
        JSONObject bot = response.optJSONObject("welcomeBot");
        if (bot == null || bot.length() == 0) {
            bot = response.optJSONObject("bot");
        }
        if (bot == null || bot.length() == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                bot = data.optJSONObject("welcomeBot");
                if (bot == null || bot.length() == 0) {
                    bot = data.optJSONObject("bot");
                }
            }
        }
        if (bot == null || !bot.has("status")) {
            return -1;
        }
        int value = bot.optInt("status", -1);
        return value > 0 ? value : -1;
    }

    /**
     * Only peer messages already shown on the page with a type from 100 to 199 advance the
     * watermark.
     */
    public static boolean shouldAdvanceOnIncomingPeerMessage(int msgType, boolean displayedOnPage) {
        if (!displayedOnPage) {
            return false;
        }
        return msgType >= 100 && msgType < 200;
    }

    /**
     * An advance already made by a human message takes precedence, so this returns false then;
     * otherwise the bot step must have changed and its status must pass
     * shouldAdvanceOnBotHttpStatus.
     */
    public static boolean shouldAdvanceOnMqttBottomStepLanding(
            int botStatus,
            boolean botStepUpdated,
            boolean humanMessageReadAdvanced) {
        if (humanMessageReadAdvanced) {
            return false;
        }
        if (!botStepUpdated) {
            return false;
        }
        return shouldAdvanceOnBotHttpStatus(botStatus);
    }

    /**
     * READ uses the fallback color at 45% alpha, UNREAD a darkened bubble color, and any other
     * state returns 0, a fully transparent color int.
     */
    public static int receiptTextColor(int displayState, int playerBubbleColor, int fallbackTextColor) {
        if (displayState == READ) {
            return withAlpha(fallbackTextColor, READ_TEXT_ALPHA);
        }
        if (displayState == UNREAD) {
            return unreadAccentFromBubble(playerBubbleColor);
        }
        return 0;
    }

    // Darkens the bubble color so its luminance does not exceed UNREAD_MAX_LUMINANCE.
    public static int unreadAccentFromBubble(int bubbleColor) {
        int r = (bubbleColor >> 16) & 0xFF;
        int g = (bubbleColor >> 8) & 0xFF;
        int b = bubbleColor & 0xFF;

        double luminance = relativeLuminance(bubbleColor);
        // Colors at or below the limit keep their channels and only get full alpha.
        if (luminance <= UNREAD_MAX_LUMINANCE || luminance <= 0d) {
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        }

        // Scaling all three channels by one factor scales the weighted luminance by that factor,
        // landing near the limit: white has luminance 1.0, factor 0.42, and each channel becomes
        // round(255 * 0.42) = 107, giving 0xFF6B6B6B.
        double factor = UNREAD_MAX_LUMINANCE / luminance;
        r = clampChannel((int) Math.round(r * factor));
        g = clampChannel((int) Math.round(g * factor));
        b = clampChannel((int) Math.round(b * factor));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Replaces the alpha byte and keeps RGB, with alpha clamped to 0..255, so READ_TEXT_ALPHA 0.45
     * becomes round(114.75) = 115. The mask binds tighter than the OR, so the old alpha is cleared
     * before the new one is set.
     */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(alpha * 255f);
        if (a < 0) {
            a = 0;
        } else if (a > 255) {
            a = 255;
        }
        return color & 0x00FFFFFF | (a << 24);
    }

    /**
     * Weights are applied directly to the 0 to 255 channel values and divided by 255, giving 0.0
     * for black and 1.0 for white; the alpha byte is ignored.
     */
    public static double relativeLuminance(int bubbleColor) {
        int r = (bubbleColor >> 16) & 0xFF;
        int g = (bubbleColor >> 8) & 0xFF;
        int b = bubbleColor & 0xFF;
        return (0.2126d * r + 0.7152d * g + 0.0722d * b) / 255d;
    }

    private static int clampChannel(int value) {
        if (value < 0) {
            return 0;
        }
        return Math.min(255, value);
    }
}
