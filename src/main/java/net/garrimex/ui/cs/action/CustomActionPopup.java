/*
 * Builds a popup menu for a message on each long press and reports the id of the chosen item to
 * one listener. Copy and select all are always added. Quote and translate depend on ActionUtils
 * checks of the message, and the translate check also takes the anchor view.
 */
package net.garrimex.ui.cs.action;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.utils.ResResolver;

/**
 * The long-press menu of a message: copy (1001), select all (1002), and quote (1003) and
 * translate (1004) where {@link ActionUtils} offers them.
 */
public class CustomActionPopup {

    public interface OnActionClickedListener {
        void onActionClicked(int itemId);
    }

    private OnActionClickedListener listener;

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor, Message message) {
        // A new popup is built on every call, so the menu always reflects the message's current
        // state.
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popup.getMenu();
        menu.add(Menu.NONE, 1001, 0, ResResolver.getString("garrimex_copy"));
        menu.add(Menu.NONE, 1002, 1, ResResolver.getString("garrimex_select_all"));
        if (ActionUtils.addReplyAction(message)) {
            menu.add(Menu.NONE, 1003, 2, ResResolver.getString("garrimex_quote"));
        }
        if (ActionUtils.addTranslateAction(anchor, message)) {
            menu.add(Menu.NONE, 1004, 3, ResResolver.getString("garrimex_translate"));
        }
        // The click counts as handled even when no listener is set. Ids are the fixed 1001–1004
        // values, so the listener switches on those numbers.
        popup.setOnMenuItemClickListener(item -> {
            if (listener != null) {
                listener.onActionClicked(item.getItemId());
            }
            return true;
        });
        popup.show();
    }
}
