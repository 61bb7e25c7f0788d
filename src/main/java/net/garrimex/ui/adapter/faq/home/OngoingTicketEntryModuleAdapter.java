/*
 * Binds home-list items equal to TYPE_ONGOING_TICKET to the shared module row, which the binder
 * then fills.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;

public class OngoingTicketEntryModuleAdapter extends FaqHomeModuleDelegate {

    public OngoingTicketEntryModuleAdapter(FaqHomeModuleBinder binder) {
        super(binder, FaqHomeModuleAdapter.TYPE_ONGOING_TICKET);
    }
}
