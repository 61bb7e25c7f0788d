/*
 * Holds a rating card's server state in Card, plus the user's local choices: the chosen option
 * ids, kept in insertion order, and the typed feedback. setStar, the option set and
 * setInputFeedback change this state. hasRequiredOptionsMissing checks it against the current
 * star, and toEvaluateParams turns it into a request body.
 */
package net.garrimex.data.model.rpa.msg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.model.rpa.msg.base.Message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A card that asks the user to rate a ticket: stars, then options offered for that star and a
 * typed feedback. Its "card" JSON: {"ticketId", "star", "submitted", "optionsRequired",
 * "options": [{"id", "text", "stars": [1, 2]}]}.
 */
public class RatingCollectionCardMessage extends Message {

    private final Card card;
    private final Set<String> selectedOptionIds = new LinkedHashSet<>();
    private String inputFeedback = "";

    public RatingCollectionCardMessage(JSONObject card) {
        // createMessage later sets the same type again from the JSON.
        msgType = 5;
        // A null card becomes an empty object, so Card's fields take their defaults: star 0, not
        // submitted and options not required.
        this.card = new Card(card == null ? new JSONObject() : card);
        // Earlier choices are read back from the card's "selectedOptionIds" and "feedback" keys.
        JSONArray selected = JsonHelper.getJsonArray(card, "selectedOptionIds");
        for (int i = 0; i < selected.length(); i++) {
            selectedOptionIds.add(selected.optString(i));
        }
        inputFeedback = JsonHelper.optString(card, "feedback");
    }

    public Card getCard() {
        return card;
    }

    public Set<String> getSelectedOptionIds() {
        return selectedOptionIds;
    }

    public String getInputFeedback() {
        return inputFeedback;
    }

    public void setInputFeedback(String inputFeedback) {
        this.inputFeedback = inputFeedback;
    }

    /** The star's options must be answered by at least one choice when the card requires it. */
    public boolean hasRequiredOptionsMissing() {
        // For example, with options required, star 2, option a offered for stars [1, 2] and
        // nothing chosen, the result is true; choosing a, or picking a star that offers no
        // options, gives false.
        return card.optionsRequired && !card.getOptions(card.star).isEmpty() && selectedOptionIds.isEmpty();
    }

    public JSONObject toEvaluateParams() {
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "ticketId", card.ticketId);
        JsonHelper.put(params, "star", card.star);
        // The LinkedHashSet keeps the ids in the order they were chosen, and a duplicate id was
        // dropped when it was added.
        JsonHelper.put(params, "optionIds", new JSONArray(selectedOptionIds));
        JsonHelper.put(params, "feedback", inputFeedback);
        return params;
    }

    public static class Card {
        private final String ticketId;
        private final boolean optionsRequired;
        private final JSONArray options;
        /**
         * star and submitted are the only Card fields that change after parsing.
         */
        private int star;
        private boolean submitted;

        Card(JSONObject json) {
            ticketId = JsonHelper.optString(json, "ticketId");
            optionsRequired = json.optBoolean("optionsRequired");
            options = JsonHelper.getJsonArray(json, "options");
            star = json.optInt("star");
            submitted = json.optBoolean("submitted");
        }

        /** A submitted card can no longer be changed. */
        public boolean isInteractive() {
            return !submitted;
        }

        public int getStar() {
            return star;
        }

        public void setStar(int star) {
            this.star = star;
        }

        public void markSubmitted() {
            submitted = true;
        }

        /** The options offered for the star, as {id, text}. */
        public List<JSONObject> getOptions(int star) {
            List<JSONObject> result = new ArrayList<>();
            // An option is added only once even if its stars list repeats the star, because the
            // inner loop breaks on the first match.
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = JsonHelper.getJsonObject(options, i);
                JSONArray stars = JsonHelper.getJsonArray(option, "stars");
                for (int j = 0; j < stars.length(); j++) {
                    if (stars.optInt(j) == star) {
                        result.add(option);
                        break;
                    }
                }
            }
            return result;
        }
    }
}
