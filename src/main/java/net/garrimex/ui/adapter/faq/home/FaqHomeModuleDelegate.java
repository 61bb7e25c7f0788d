/*
 * Each home module type gets one delegate that claims the list items equal to its type and hands
 * the row to the page's binder. All types share one layout, so what a row shows depends only on
 * the binder.
 */
package net.garrimex.ui.adapter.faq.home;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.utils.ResResolver;

/**
 * The row of one home module type: an empty container that the binder fills.
 */
abstract class FaqHomeModuleDelegate implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder binder;
    private final int moduleType;

    FaqHomeModuleDelegate(FaqHomeModuleBinder binder, int moduleType) {
        this.binder = binder;
        this.moduleType = moduleType;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // The null check comes first because the comparison unboxes the item, and unboxing a null
        // would throw.
        return item != null && item == moduleType;
    }

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {
        // Without a binder the row stays an empty container.
        if (binder != null) {
            binder.bindModule(moduleType, holder, position);
        }
    }
}
