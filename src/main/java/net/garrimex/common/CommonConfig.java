/*
 * Static, non-final fields grouped by area hold the help center's look and switches. Whatever
 * reads them sees the value current at that moment, and nothing here resets a change. Colour
 * fields pair with an alpha field where transparency matters, and the AttachmentType constants are
 * fixed strings.
 */
package net.garrimex.common;

/**
 * The look and switches of the help center, with working defaults; the host may change any of
 * them before a screen opens. Colours are hex strings, alphas run from 0 to 1.
 */
public class CommonConfig {

    public static class DefaultValues {
        public static String themeColor = "#2F80ED";
        public static String primaryColor = "#1F2329";
        public static String textColor = "#1F2329";
        public static String titleTextColor = "#1F2329";
        public static String iconColor = "#646A73";
        public static String intentTextColor = "#2F80ED";
        public static String highlightColor = "#2F80ED";
        public static String highlightTextColor = "#2F80ED";
        public static String progressColor = "#2F80ED";
        public static String recommendColor = "#00A870";
        public static String aiBadgeColor = "#7B61FF";
        public static String backgroundColor = "#F5F6F8";
        /**
         * Pairs with backgroundColor, as each Alpha field here pairs with the colour of the same
         * prefix; at 1.0 that colour is fully opaque.
         */
        public static double backgroundAlpha = 1.0;
        public static String cardColor = "#FFFFFF";
        public static double cardAlpha = 1.0;
        public static String cardBackgroundColor = "#FFFFFF";
        public static double cardBackgroundAlpha = 1.0;
        public static String defaultBackgroundColor = "#F5F6F8";
        public static String defaultFillColor = "#2F80ED";
        public static double defaultFillAlpha = 1.0;
        public static String defaultTitleColor = "#1F2329";
        public static String agentBubbleColor = "#FFFFFF";
        public static double agentBubbleAlpha = 1.0;
        public static String userBubbleColor = "#2F80ED";
        public static double userBubbleAlpha = 1.0;
        /** Scale of the button and text sizes. */
        public static float textScale = 1.0f;
        /** Scale of the icon sizes beside text, capped at 1.3 where it is read. */
        public static float fontScale = 1.0f;
    }

    /**
     * The avatar, portrait and nickname switches start on and the portrait fields start empty; the
     * read-receipt switch stays off and its time stays zero until the host sets them.
     */
    public static class DisplayConfig {
        public static boolean showAvatar = true;
        public static boolean portraitVisible = true;
        public static boolean nicknameVisible = true;
        public static String agentPortrait = "";
        public static String robotPortrait = "";
        public static String defaultUserPortrait = "";
        public static boolean readReceiptEnabled;
        public static long readReceiptEnabledTime;
    }

    public static class SearchEntrance {
        public static boolean showTip = true;
    }

    /**
     * Labels and switches of the FAQ answer feedback; both switches start on.
     */
    public static class FaqFeedbackConfig {
        public static String positiveFeedbackText = "Helpful";
        public static String negativeFeedbackText = "Not helpful";
        public static boolean enableFaqEvaluation = true;
        public static boolean enableFaqSuggestion = true;
    }

    public static class HelpCenterConfig {
        public static String contactUsText = "Contact us";
        public static String searchPlaceholder = "Search";
        public static boolean enableFaqIcon = true;
    }

    /** The type of an attachment in a message's content. */
    public static class AttachmentType {
        /**
         * Final, unlike the settings above, because they are compared with the type written in a
         * message's content.
         */
        public static final String IMAGE = "image";
        public static final String VIDEO = "video";
        public static final String FILE = "file";
    }
}
