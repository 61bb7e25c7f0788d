package net.garrimex.common;

/**
 * Paths of the help-center server's endpoints, appended to {@link AppInfo#serverUrl}.
 */
public class a {
    /** Records a tracked view event. */
    public static final String A = "/sdk/track/event";
    /** Rates a bot's answer helpful or not. */
    public static final String B = "/sdk/bot/feedback";
    /** Answers a question from the help center's articles. */
    public static final String C = "/sdk/faq/ai_search";
    /** Rates an AI search answer helpful or not. */
    public static final String D = "/sdk/faq/ai_search/rate";
    /** A page of a past ticket's messages. */
    public static final String E = "/sdk/ticket/history";
    /** Rates a past ticket. */
    public static final String q = "/sdk/ticket/history/rate";
}
