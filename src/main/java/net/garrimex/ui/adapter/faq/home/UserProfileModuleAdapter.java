/*
 * Binds home-list items equal to TYPE_USER_PROFILE to the shared module row, which the binder
 * fills.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.ui.adapter.faq.FaqHomeModuleAdapter;

public class UserProfileModuleAdapter extends FaqHomeModuleDelegate {

    public UserProfileModuleAdapter(FaqHomeModuleBinder binder) {
        super(binder, FaqHomeModuleAdapter.TYPE_USER_PROFILE);
    }
}
