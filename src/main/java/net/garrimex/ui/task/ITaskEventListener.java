/*
 * The task page's widgets report the user's actions to the page through these callbacks.
 */
package net.garrimex.ui.task;

import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * What the user does on a task page.
 */
public interface ITaskEventListener {

    void onUserReply(Message message);

    /** Progress rated good or bad; count is how often, in all. */
    void onUrged(boolean isHelpful, int count);

    void onResolutionSelected(boolean resolved);

    /**
     * The rating widget here sends a rate of 1 to 5, with empty ids and infos.
     */
    void onEvaluated(int rate, String selectedIds, String selectedInfos, String content);
}
