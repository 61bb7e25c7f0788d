/*
 * Binds home-list items equal to TYPE_ANNOUNCEMENT to the shared module row, which the binder
 * fills.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;

public class AnnouncementModuleAdapter extends FaqHomeModuleDelegate {

    public AnnouncementModuleAdapter(FaqHomeModuleBinder binder) {
        super(binder, FaqHomeModuleAdapter.TYPE_ANNOUNCEMENT);
    }
}
