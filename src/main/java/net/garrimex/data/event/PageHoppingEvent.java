/*
 * An immutable request pairing a page type with the Bundle of arguments for that page.
 */
package net.garrimex.data.event;

import android.os.Bundle;

/**
 * Asks the host to open a page: the page type and what it needs.
 */
public class PageHoppingEvent {
    public final int pageType;
    public final Bundle bundle;

    public PageHoppingEvent(int pageType, Bundle bundle) {
        this.pageType = pageType;
        this.bundle = bundle;
    }
}
