/*
 * Sends two tracking events to a stub help-center server and checks the event names and metadata
 * it records. The tracker is a singleton whose requests arrive in the background, so the test
 * polls the stub until both have been received.
 */
package net.garrimex.data.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import net.garrimex.common.AppInfo;
import net.garrimex.common.ApiPath;
import net.garrimex.data.track.statistic.HelpCenterAnalytics;
import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.stubs.HelpCenterServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticTrackerTest {

    @Test
    public void trackedViewReachesServer() throws Exception {
        HelpCenterServer server = HelpCenterServer.start();
        try {
            // The tracker's requests go to the stub through AppInfo.serverUrl.
            AppInfo.serverUrl = server.url();
            StatisticTracker.getInstance().showTaskCenterDetail(HelpCenterAnalytics.buildTaskDetailMetadata("T-1", "list"));
            StatisticTracker.getInstance().showHelpCenterHistoryDetail(HelpCenterAnalytics.buildHistoryDetailMetadata("K-1", null));
            List<JSONObject> events = server.received(ApiPath.TRACK_EVENT);
            // Polls for up to 500 × 10 ms, about five seconds.
            for (int i = 0; i < 500 && events.size() < 2; i++) {
                Thread.sleep(10);
                events = server.received(ApiPath.TRACK_EVENT);
            }
            // The two requests may arrive in either order.
            int first = events.get(0).getString("event").equals("task_center_detail") ? 0 : 1;
            JSONObject task = events.get(first).getJSONObject("metadata");
            assertEquals("T-1", task.getString("taskCode"));
            assertEquals("list", task.getString("entrySource"));
            assertEquals("help_center_history_detail", events.get(1 - first).getString("event"));
            JSONObject history = events.get(1 - first).getJSONObject("metadata");
            assertEquals("K-1", history.getString("ticketId"));
            // A null entry source leaves the key out of the metadata entirely rather than sending
            // null.
            assertFalse(history.has("entrySource"));
        } finally {
            // Stopped in finally so that a failed assertion still shuts the stub server down.
            server.stop();
        }
    }
}
