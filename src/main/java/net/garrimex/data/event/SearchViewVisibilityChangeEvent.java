/*
 * An immutable event: true asks the host to show its search view, false asks it to hide it.
 */
package net.garrimex.data.event;

/**
 * Shows or hides the host's search view.
 */
public class SearchViewVisibilityChangeEvent {
    public final boolean visible;

    public SearchViewVisibilityChangeEvent(boolean visible) {
        this.visible = visible;
    }
}
