/*
 * A dialog built only through its Builder, which collects the content view and placement flags and
 * applies them in create.
 */
package net.garrimex.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that shows one view, optionally at the bottom of the screen and at full width.
 */
public class AlertDialog extends Dialog {

    /**
     * Private, so every dialog comes from Builder.create.
     */
    private AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        /**
         * Unset flags are false: the window keeps its default gravity and width, and a touch
         * outside does not cancel the dialog.
         */
        private boolean fromBottom;
        private boolean cancelableOutside;
        private boolean fullWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder fromBottom(boolean fromBottom) {
            this.fromBottom = fromBottom;
            return this;
        }

        public Builder setCancelableOntheOutside(boolean cancelable) {
            this.cancelableOutside = cancelable;
            return this;
        }

        public Builder fullWidth() {
            this.fullWidth = true;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            // The no-title feature must be requested before content is set, or the window refuses
            // it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(cancelableOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                if (fromBottom) {
                    window.setGravity(Gravity.BOTTOM);
                }
                // Full width makes the window as wide as its parent, while its height still wraps
                // the content.
                if (fullWidth) {
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            return dialog;
        }
    }
}
