/*
 * Turns a possibly unknown display mode into one of two and derives the badge text for task lists.
 */
package net.garrimex.ui.task;

import android.text.TextUtils;

/**
 * How a task's status shows: mode 0 a badge, mode 1 its steps.
 */
public class TaskStatusViewModeHelper {

    public static final int MODE_BADGE = 0;
    public static final int MODE_STEPS = 1;

    /** Unknown modes show the badge. */
    public static int normalize(int mode) {
        return mode == MODE_STEPS ? MODE_STEPS : MODE_BADGE;
    }

    /** The badge shows the current status's name, else the status; never null. */
    public static String resolveListBadgeText(int mode, String status, String currentStatus) {
        // Steps mode shows no badge, so it gets "". A mode such as 7 normalizes to badge and gets
        // text.
        if (normalize(mode) != MODE_BADGE) {
            return "";
        }
        if (!TextUtils.isEmpty(currentStatus)) {
            return currentStatus;
        }
        return status == null ? "" : status;
    }
}
