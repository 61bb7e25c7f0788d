/*
 * Holds a text message the user wrote, together with the JSON parameters of the request that sends
 * it.
 */
package net.garrimex.data.model.rpa.msg;

import net.garrimex.data.model.rpa.msg.base.RichMessage;

import org.json.JSONObject;

/**
 * A text message the user wrote, with the request that sends it.
 */
public class UserMessage extends RichMessage {

    /**
     * Starts as an empty object, so the getter returns null only after setRequestParams(null).
     */
    private JSONObject requestParams = new JSONObject();

    public JSONObject getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(JSONObject requestParams) {
        this.requestParams = requestParams;
    }
}
