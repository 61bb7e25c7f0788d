/*
 * An immutable carrier of a title-bar type, an icon URL and the title text; nothing is checked, so
 * either string may be null.
 */
package net.garrimex.data.event;

/**
 * Sets the host's title bar: its type, an optional icon URL and the title.
 */
public class UpdateTitleEvent {
    public final int type;
    public final String iconUrl;
    public final String title;

    public UpdateTitleEvent(int type, String iconUrl, String title) {
        this.type = type;
        this.iconUrl = iconUrl;
        this.title = title;
    }
}
