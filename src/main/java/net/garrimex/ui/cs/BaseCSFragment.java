/*
 * Shared by message-list screens, it adds a scroll helper that finds the list view by its resource
 * name and follows new content only near the end.
 */
package net.garrimex.ui.cs;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.ui.BaseFragment;

/**
 * Base of the screens that show a message list (garrimex_rv_msg_list).
 */
public abstract class BaseCSFragment<P extends AbsPresenter> extends BaseFragment<P> {

    /**
     * How many rows the last visible row may trail the final row and still count as near the
     * bottom.
     */
    private static final int NEAR_BOTTOM_ITEMS = 2;

    /** Keeps the newest message in sight when a row grows while the list is at or near its end. */
    public void scrollToEndIfNearBottom() {
        RecyclerView list = get("garrimex_rv_msg_list");
        // Returns quietly when the list, its adapter or a linear layout manager is missing,
        // because the visible-position lookup needs all three.
        if (list == null || list.getAdapter() == null || !(list.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = list.getAdapter().getItemCount() - 1;
        int lastVisible = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
        // For example, with 20 items (last is 19) it scrolls when the last visible row is 17, 18
        // or 19, but not at 16. An empty list gives -1 and never scrolls.
        if (last >= 0 && lastVisible >= last - NEAR_BOTTOM_ITEMS) {
            list.scrollToPosition(last);
        }
    }
}
