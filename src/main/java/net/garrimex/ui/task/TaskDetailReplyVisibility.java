/*
 * The task-detail page uses this to decide whether its reply button shows. A null detail hides it.
 */
package net.garrimex.ui.task;

import net.garrimex.data.model.task.TaskDetailEntity;

public class TaskDetailReplyVisibility {

    /** The reply button shows while the task takes replies and is not finished. */
    public static boolean shouldShowReplyButton(TaskDetailEntity entity) {
        return entity != null && entity.isAllowReply() && !entity.isTaskFinished();
    }
}
