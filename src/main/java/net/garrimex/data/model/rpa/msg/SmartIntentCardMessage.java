/*
 * Holds an intent card, which shows either the root intents it was built with or the intents of
 * one chosen intent. The card is type 4. The only state is currentSubIntent, and it alone decides
 * which list getCurrentIntentList returns, so opening and closing a sub-menu never rebuilds the
 * list.
 */
package net.garrimex.data.model.rpa.msg;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * An intent card: the root intents, or the sub-menu of one of them.
 */
public class SmartIntentCardMessage extends Message {

    /**
     * This is a copy of the constructor's list, so later changes to the caller's list do not reach
     * the card. At the root, getCurrentIntentList hands out this same list.
     */
    private final List<IntentEntity> rootIntents = new ArrayList<>();
    private IntentEntity currentSubIntent;

    public SmartIntentCardMessage(List<IntentEntity> intents) {
        msgType = 4;
        rootIntents.addAll(intents);
    }

    public boolean isShowingSubMenu() {
        return currentSubIntent != null;
    }

    public IntentEntity getCurrentSubIntent() {
        return currentSubIntent;
    }

    /** The open sub-menu's intents, or the root intents. */
    public List<IntentEntity> getCurrentIntentList() {
        return currentSubIntent != null ? currentSubIntent.getIntentList() : rootIntents;
    }

    /**
     * Passing null has the same effect as backToRootMenu.
     */
    public void showSubMenu(IntentEntity intent) {
        currentSubIntent = intent;
    }

    public void backToRootMenu() {
        currentSubIntent = null;
    }
}
