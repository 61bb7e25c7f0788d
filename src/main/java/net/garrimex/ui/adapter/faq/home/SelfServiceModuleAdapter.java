/*
 * Binds home-list items equal to TYPE_SELF_SERVICE to the shared module row, which the binder
 * fills.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;

public class SelfServiceModuleAdapter extends FaqHomeModuleDelegate {

    public SelfServiceModuleAdapter(FaqHomeModuleBinder binder) {
        super(binder, FaqHomeModuleAdapter.TYPE_SELF_SERVICE);
    }
}
