/*
 * Models an intent tree parsed from JSON: each entity has a name and a list of child entities of
 * the same kind.
 */
package net.garrimex.data.model.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One intent of an intent card, with its sub-intents.
 */
public class IntentEntity {

    private final String intentName;
    private final List<IntentEntity> intentList = new ArrayList<>();

    public IntentEntity(String intentName) {
        this.intentName = intentName;
    }

    /** Reads [{"intentName", "intentList": [...]}]; null gives an empty list. */
    public static List<IntentEntity> parseList(JSONArray array) {
        List<IntentEntity> list = new ArrayList<>();
        // Recurses into each "intentList", so the nesting depth follows the JSON, and entries that
        // are not objects are skipped. For example,
        // [{"intentName":"a","intentList":[{"intentName":"b"}]}] gives a with one child b, and b
        // with an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                // A missing name reads as an empty string.
                IntentEntity entity = new IntentEntity(json.optString("intentName"));
                entity.intentList.addAll(parseList(json.optJSONArray("intentList")));
                list.add(entity);
            }
        }
        return list;
    }

    public String getIntentName() {
        return intentName;
    }

    public List<IntentEntity> getIntentList() {
        return intentList;
    }
}
