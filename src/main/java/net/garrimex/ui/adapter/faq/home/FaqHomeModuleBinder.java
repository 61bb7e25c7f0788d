package net.garrimex.ui.adapter.faq.home;

import net.garrimex.core.ui.adapter.ViewHolder;

/**
 * Fills the row of one help-center home module; implemented by the page that lists them.
 */
public interface FaqHomeModuleBinder {

    /** moduleType is one of FaqHomeModuleAdapter's TYPE_* values. */
    void bindModule(int moduleType, ViewHolder holder, int position);
}
