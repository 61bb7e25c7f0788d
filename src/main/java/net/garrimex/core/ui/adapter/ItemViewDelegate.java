/*
 * Contract of one row kind: isForViewType claims items, getItemViewLayoutId names the layout to
 * inflate and convert fills the row.
 */
package net.garrimex.core.ui.adapter;

import java.util.List;

/**
 * Draws the rows of one view type in a {@link MultiItemTypeAdapter}.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);

    /** Called with the adapter's new data whenever it is replaced. */
    default void onDataSourceUpdated(List<T> data) {
    }
}
