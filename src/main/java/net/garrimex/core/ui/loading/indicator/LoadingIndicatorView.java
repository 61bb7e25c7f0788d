/*
 * An indeterminate ProgressBar whose spinner colour is set in code.
 */
package net.garrimex.core.ui.loading.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner beside a message that is being sent.
 */
public class LoadingIndicatorView extends ProgressBar {

    /**
     * Layout inflation uses this two-argument constructor, so the view can be placed in XML.
     */
    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setIndicatorColor(int color) {
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
