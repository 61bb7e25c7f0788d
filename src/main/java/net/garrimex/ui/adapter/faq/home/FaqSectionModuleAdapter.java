/*
 * Binds home-list items equal to TYPE_FAQ_SECTION to the shared module row, which the binder
 * fills.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;

public class FaqSectionModuleAdapter extends FaqHomeModuleDelegate {

    public FaqSectionModuleAdapter(FaqHomeModuleBinder binder) {
        super(binder, FaqHomeModuleAdapter.TYPE_FAQ_SECTION);
    }
}
