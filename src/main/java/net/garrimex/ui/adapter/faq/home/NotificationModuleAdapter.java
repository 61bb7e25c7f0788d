/*
 * Binds home-list items equal to TYPE_NOTIFICATION to the shared module row, which the binder
 * fills.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;

public class NotificationModuleAdapter extends FaqHomeModuleDelegate {

    public NotificationModuleAdapter(FaqHomeModuleBinder binder) {
        super(binder, FaqHomeModuleAdapter.TYPE_NOTIFICATION);
    }
}
