/*
 * Binds home-list items equal to TYPE_SEARCH to the shared module row, which the binder fills.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;

public class FaqSearchModuleAdapter extends FaqHomeModuleDelegate {

    public FaqSearchModuleAdapter(FaqHomeModuleBinder binder) {
        super(binder, FaqHomeModuleAdapter.TYPE_SEARCH);
    }
}
