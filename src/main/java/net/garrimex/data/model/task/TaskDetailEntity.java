/*
 * Wraps one task's JSON from the server. Only statusList is parsed up front, once, in the
 * constructor, keeping the server's order. Every other getter reads the stored JSON on each call,
 * using org.json's opt defaults, so a missing key gives 0, false or whatever JsonHelper.optString
 * returns rather than an error.
 */
package net.garrimex.data.model.task;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A task as the server sends it: {"taskCode", "content", "createTime", "status", "currentStatus",
 * "statusListViewMode", "statusList": [{"code", "name"}], "stayTime", "showFeedback",
 * "violationSla", "badFeedbackNum", "goodFeedbackNum", "allowReply", "finished", "resolved",
 * "evaluated", "replies": [messages]}.
 */
public class TaskDetailEntity {

    /**
     * One step in the task's status list, with its code and display name taken from one entry of
     * statusList.
     */
    public static class TaskStatus {
        public final String code;
        public final String name;

        TaskStatus(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    private final JSONObject json;
    private final List<TaskStatus> statusList = new ArrayList<>();

    /**
     * The status entries are read in array order. For example, entries [{code A}, {code B}] yield
     * A then B.
     */
    public TaskDetailEntity(JSONObject json) {
        this.json = json;
        JSONArray statuses = JsonHelper.getJsonArray(json, "statusList");
        for (int i = 0; i < statuses.length(); i++) {
            JSONObject status = JsonHelper.getJsonObject(statuses, i);
            statusList.add(new TaskStatus(JsonHelper.optString(status, "code"), JsonHelper.optString(status, "name")));
        }
    }

    public String getContent() {
        return JsonHelper.optString(json, "content");
    }

    public long getCreateTime() {
        return json.optLong("createTime");
    }

    public String getStatus() {
        return JsonHelper.optString(json, "status");
    }

    public String getCurrentStatus() {
        return JsonHelper.optString(json, "currentStatus");
    }

    public int getStatusListViewMode() {
        return json.optInt("statusListViewMode");
    }

    /**
     * Returns the entity's own list rather than a copy, so changes made by a caller show up in
     * later calls.
     */
    public List<TaskStatus> getStatusList() {
        return statusList;
    }

    /** How long the task has stayed in its current status, in milliseconds. */
    public long getStayTime() {
        return json.optLong("stayTime");
    }

    /**
     * Like the other boolean getters, this reads false when the key is absent.
     */
    public boolean isShowFeedback() {
        return json.optBoolean("showFeedback");
    }

    public boolean isViolationSla() {
        return json.optBoolean("violationSla");
    }

    public int getBadFeedbackNum() {
        return json.optInt("badFeedbackNum");
    }

    public int getGoodFeedbackNum() {
        return json.optInt("goodFeedbackNum");
    }

    public boolean isAllowReply() {
        return json.optBoolean("allowReply");
    }

    public boolean isTaskFinished() {
        return json.optBoolean("finished");
    }

    public boolean isResolve() {
        return json.optBoolean("resolved");
    }

    public boolean isEvaluate() {
        return json.optBoolean("evaluated");
    }
}
