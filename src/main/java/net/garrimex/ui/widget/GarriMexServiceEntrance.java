/*
 * A vertical, centred column with a tip text over a contact-us button, configured entirely by
 * setup. setup reads two flags from the page bundle: one for the tip and one for full or
 * wrap-content button width. It then wires the button to hand that same bundle to the listener.
 * Before setup the button has no text and no click action.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.CommonConfig;
import net.garrimex.ui.faq.IFaqEventListener;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.SoftInputUtil;
import net.garrimex.utils.Styles;

/**
 * The contact-us entry of a help-center page: an optional tip and a contact-us button that hands
 * the page's bundle to the host's customer-service callback.
 */
public class GarriMexServiceEntrance extends LinearLayout {

    private final TextView tip;
    private final GarriMexButton button;

    public GarriMexServiceEntrance(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        tip = new TextView(context);
        addView(tip);
        button = new GarriMexButton(context);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setup(final Bundle bundle, final IFaqEventListener listener, final Fragment fragment) {
        // A missing key reads as false, so both flags default off: the tip call gets false and the
        // button wraps its content.
        Styles.reRenderTextView(tip, ResResolver.getString("garrimex_more_help"),
                Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor, 0.6), bundle.getBoolean("faq_cs_entrance_show_tip"), 12);
        button.setText(CommonConfig.HelpCenterConfig.contactUsText)
                .applyContactUsChrome(Styles.getColor(CommonConfig.DefaultValues.themeColor), Color.WHITE, null, 8);
        if (bundle.getBoolean("faq_cs_entrance_large_button")) {
            button.setFullWidth();
        } else {
            button.setWrapContentWidth();
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is closed before the listener runs, using the fragment's
                // context as it is at click time. The listener gets true on every tap.
                SoftInputUtil.hideSoftInput(fragment.getContext(), v);
                listener.onIntentToCustomerService(bundle, true);
            }
        });
    }
}
