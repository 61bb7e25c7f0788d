/*
 * Plugs into a text-selection action mode and adds quote and translate next to the system's own
 * selection items. Only those two ids go to the listener, which also closes the selection.
 */
package net.garrimex.ui.cs.action;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.utils.ResResolver;

/**
 * Adds quote (1003) and translate (1004) to the text-selection menu of a message.
 */
public class TextActionImpl implements ActionMode.Callback {

    public interface OnCustomActionListener {
        void onCustomAction(int itemId);
    }

    private final Message message;
    private OnCustomActionListener listener;

    public TextActionImpl(Message message) {
        this.message = message;
    }

    public void setCustomActionListener(OnCustomActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (ActionUtils.addReplyAction(message)) {
            // Both items use order 0, so their placement relative to the system items is left to
            // the menu.
            menu.add(Menu.NONE, 1003, 0, ResResolver.getString("garrimex_quote"));
        }
        if (ActionUtils.addTranslateAction(message)) {
            menu.add(Menu.NONE, 1004, 0, ResResolver.getString("garrimex_translate"));
        }
        // Returning true is what lets the action mode start. With false, the selection menu would
        // not show at all.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the system that nothing in the menu changed when it is prepared again.
        return false;
    }

    /** Quote and translate go to the listener and close the menu; the system's own items stay its own. */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        // Returning false leaves copy, select all and other system items to the default handling.
        if (id != 1003 && id != 1004) {
            return false;
        }
        if (listener != null) {
            listener.onCustomAction(id);
        }
        // Finishing the mode ends the text selection once a custom action has run.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
