/*
 * Two mutable static flags shared across the whole process.
 */
package net.garrimex.data.logic.cs;

/**
 * Whether the user has an active ticket or unread messages in it.
 */
public class TicketStatusTracker {
    public static boolean hasUnreadMsg;
    public static boolean isTicketActive;
}
