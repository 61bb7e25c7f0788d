/*
 * Binds home-list items equal to TYPE_ONGOING_TASK to the shared module row, which the binder
 * fills.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;

public class OngoingTaskEntryModuleAdapter extends FaqHomeModuleDelegate {

    public OngoingTaskEntryModuleAdapter(FaqHomeModuleBinder binder) {
        super(binder, FaqHomeModuleAdapter.TYPE_ONGOING_TASK);
    }
}
