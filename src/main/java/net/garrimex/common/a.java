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
    /** A task with its replies. */
    public static final String G = "/sdk/task/detail";
    /** Adds a reply to a task. */
    public static final String H = "/sdk/task/reply";
    /** Rates a task's progress good or bad. */
    public static final String I = "/sdk/task/urge";
    /** Tells whether a finished task solved the problem. */
    public static final String J = "/sdk/task/resolve";
    /** Rates a task's service. */
    public static final String K = "/sdk/task/evaluate";
    /** Uploads an attachment. */
    public static final String L = "/sdk/upload";
    /** A page of a past ticket's messages. */
    public static final String E = "/sdk/ticket/history";
    /** Rates a past ticket. */
    public static final String q = "/sdk/ticket/history/rate";
}
