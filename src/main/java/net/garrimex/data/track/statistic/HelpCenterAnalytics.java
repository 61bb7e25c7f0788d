/*
 * Builds the metadata objects that StatisticTracker sends for help-center and task detail views.
 * The id key is always present, and the entry source is added only when it is given.
 */
package net.garrimex.data.track.statistic;

import android.text.TextUtils;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * Metadata of the help center's tracked views.
 */
public class HelpCenterAnalytics {

    /**
     * A null ticketId becomes "" so that the key is never dropped.
     */
    public static JSONObject buildHistoryDetailMetadata(String ticketId, String taskListEntrySource) {
        JSONObject metadata = JsonHelper.getJsonObject();
        JsonHelper.put(metadata, "ticketId", ticketId == null ? "" : ticketId);
        putSource(metadata, taskListEntrySource);
        return metadata;
    }

    /**
     * For example, buildTaskDetailMetadata(null, "") yields {"taskCode": ""}, with no entrySource
     * key.
     */
    public static JSONObject buildTaskDetailMetadata(String taskCode, String taskListEntrySource) {
        JSONObject metadata = JsonHelper.getJsonObject();
        JsonHelper.put(metadata, "taskCode", taskCode == null ? "" : taskCode);
        putSource(metadata, taskListEntrySource);
        return metadata;
    }

    /** The entry source is sent only when the page was opened from a list that names it. */
    private static void putSource(JSONObject metadata, String source) {
        if (!TextUtils.isEmpty(source)) {
            JsonHelper.put(metadata, "entrySource", source);
        }
    }
}
