/*
 * Binds home-list items equal to TYPE_FAQ_LIST to the shared module row, filled by the binder.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;

public class FaqListModuleAdapter extends FaqHomeModuleDelegate {

    public FaqListModuleAdapter(FaqHomeModuleBinder binder) {
        super(binder, FaqHomeModuleAdapter.TYPE_FAQ_LIST);
    }
}
