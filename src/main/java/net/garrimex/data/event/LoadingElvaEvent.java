/*
 * Carries one int type naming the page that now owns the loading state.
 */
package net.garrimex.data.event;

/**
 * Tells the host which page took over its loading state.
 */
public class LoadingElvaEvent {
    public final int type;

    public LoadingElvaEvent(int type) {
        this.type = type;
    }
}
