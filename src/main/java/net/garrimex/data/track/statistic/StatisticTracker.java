/*
 * Sends each tracked view to the track-event endpoint through one shared eager singleton. Each
 * public method names its event and passes on the metadata it was given, and track wraps both with
 * the current time.
 */
package net.garrimex.data.track.statistic;

import net.garrimex.common.ApiPath;
import net.garrimex.core.net.http.HttpClient;
import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONObject;

/**
 * Sends each tracked view of the help center to the server.
 */
public class StatisticTracker {

    private static final StatisticTracker INSTANCE = new StatisticTracker();

    public static StatisticTracker getInstance() {
        return INSTANCE;
    }

    public void showHelpCenterHistoryDetail(JSONObject metadata) {
        track("help_center_history_detail", metadata);
    }

    /**
     * This view has no metadata, so an empty object is sent in its place.
     */
    public void showHelpCenterAISearch() {
        track("help_center_ai_search", JsonHelper.getJsonObject());
    }

    public void showTaskCenterDetail(JSONObject metadata) {
        track("task_center_detail", metadata);
    }

    /**
     * The time is the device clock in milliseconds at the moment of the call. The null callback
     * means the post's result is never looked at.
     */
    private void track(String event, JSONObject metadata) {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "event", event);
        JsonHelper.put(params, "time", System.currentTimeMillis());
        JsonHelper.put(params, "metadata", metadata);
        HttpClient.post(ApiPath.TRACK_EVENT, params, null);
    }
}
