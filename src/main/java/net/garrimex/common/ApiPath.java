package net.garrimex.common;

/**
 * Paths of the help-center server's endpoints, appended to {@link AppInfo#serverUrl}.
 */
public class ApiPath {
    /** Records a tracked view event. */
    public static final String TRACK_EVENT = "/sdk/track/event";
    /** Rates a bot's answer helpful or not. */
    public static final String BOT_FEEDBACK = "/sdk/bot/feedback";
    /** Answers a question from the help center's articles. */
    public static final String AI_SEARCH = "/sdk/faq/ai_search";
    /** Rates an AI search answer helpful or not. */
    public static final String AI_SEARCH_RATE = "/sdk/faq/ai_search/rate";
    /** A task with its replies. */
    public static final String TASK_DETAIL = "/sdk/task/detail";
    /** Adds a reply to a task. */
    public static final String TASK_REPLY = "/sdk/task/reply";
    /** Rates a task's progress good or bad. */
    public static final String TASK_URGE = "/sdk/task/urge";
    /** Tells whether a finished task solved the problem. */
    public static final String TASK_RESOLVE = "/sdk/task/resolve";
    /** Rates a task's service. */
    public static final String TASK_EVALUATE = "/sdk/task/evaluate";
    /** Uploads an attachment. */
    public static final String UPLOAD = "/sdk/upload";
    /** A page of a past ticket's messages. */
    public static final String TICKET_HISTORY = "/sdk/ticket/history";
    /** Rates a past ticket. */
    public static final String TICKET_HISTORY_RATE = "/sdk/ticket/history/rate";
}
