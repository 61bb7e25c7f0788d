/*
 * Null-safe wrappers over org.json: parse failures, missing keys and out-of-range indexes yield
 * empty objects, arrays or strings, so callers can chain reads without checks.
 */
package net.garrimex.core.net.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON access that never throws: what is missing or malformed comes back empty.
 */
public class JsonHelper {

    public static JSONObject getJsonObject() {
        return new JSONObject();
    }

    public static JSONObject getJsonObject(String json) {
        // Null input, like malformed text, gives an empty object.
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        JSONObject object = array == null ? null : array.optJSONObject(index);
        // An index past the end, or an element that is not an object, gives an empty object.
        return object == null ? new JSONObject() : object;
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        JSONArray array = object == null ? null : object.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    public static String optString(JSONObject object, String key) {
        // A missing key and a JSON null both give an empty string; the isNull check keeps
        // optString from returning the text null.
        return object == null || object.isNull(key) ? "" : object.optString(key, "");
    }

    public static void put(JSONObject object, String key, Object value) {
        try {
            // A value the object refuses, such as a NaN or infinite number, is dropped without
            // notice.
            object.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
