/*
 * Robolectric tests for HelpCenterTitleBar.bind, which takes a style JSON, a title and an int. The
 * tests check when the bar hides, which background it draws in separated mode (1) and integrated
 * mode (2), and how the title and icon are styled. Child views are looked up by resource name
 * through ResResolver, which setUp initialises before building the bar.
 */
package net.garrimex.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTitleBarTest {

    private HelpCenterTitleBar bar;

    @Before
    public void setUp() {
        ResResolver.init(RuntimeEnvironment.getApplication());
        bar = new HelpCenterTitleBar(RuntimeEnvironment.getApplication());
    }

    /**
     * The return type is inferred at each call, so asking for the wrong view type fails with
     * ClassCastException at the caller.
     */
    private <T extends View> T view(String name) {
        return bar.findViewById(ResResolver.getViewId(name));
    }

    /**
     * Counts either a bold typeface or fake-bold paint, since either one renders the title bold.
     */
    private static boolean bold(TextView view) {
        return (view.getTypeface().getStyle() & Typeface.BOLD) != 0 || view.getPaint().isFakeBoldText();
    }

    /**
     * Wraps the titleBar JSON with a card fill of #00FF00, so a fallback to the card colour shows
     * up as 0xFF00FF00.
     */
    private static JSONObject style(String titleBar) throws Exception {
        return new JSONObject("{\"titleBar\":" + titleBar + ",\"card\":{\"fillColor\":\"#00FF00\"}}");
    }

    @Test
    public void hiddenWithoutTitleOrMode() throws Exception {
        // A null style with a blank title hides the bar, and so does mode 0 even with a title.
        // Mode 7 still shows it.
        bar.bind(null, "  ", 1);
        assertEquals(View.GONE, bar.getVisibility());
        bar.bind(style("{\"mode\":0}"), "Help", 1);
        assertEquals(View.GONE, bar.getVisibility());
        bar.bind(style("{\"mode\":7}"), "Help", 2);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void separatedModePaintsItsBackground() throws Exception {
        // In mode 1, an enabled gradient with two colours becomes a GradientDrawable background,
        // and the content row aligns to the start and is centred vertically.
        bar.bind(style("{\"mode\":1,\"gradient\":{\"enabled\":true,\"colors\":[\"#FF0000\",\"#0000FF\"]}}"), "Help", 0);
        GradientDrawable gradient = (GradientDrawable) bar.getBackground();
        assertEquals(Color.BLUE, gradient.getColors()[1]);
        TextView title = view("garrimex_tv_title_bar_title");
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL,
                ((LinearLayout) view("garrimex_title_bar_content_row")).getGravity());

        // A gradient with a single colour is not used, so the fill #112233 is drawn as an opaque
        // ColorDrawable.
        bar.bind(style("{\"mode\":1,\"gradient\":{\"enabled\":true,\"colors\":[\"#FF0000\"]},\"fillColor\":\"#112233\"}"), "Help", 0);
        assertEquals(0xFF112233, ((ColorDrawable) bar.getBackground()).getColor());
        // A dark bar without a title colour gets a white title.
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // The three-digit "#FFF" is not taken as the bar fill, so the card's #00FF00 shows
        // instead.
        bar.bind(style("{\"mode\":1,\"fillColor\":\"#FFF\"}"), "Help", 0);
        assertEquals(0xFF00FF00, ((ColorDrawable) bar.getBackground()).getColor());
        // Over the card's dark fill, which the bar draws without its own, the title is white.
        bar.bind(new JSONObject("{\"titleBar\":{\"mode\":1},\"card\":{\"fillColor\":\"#222222\"}}"), "Help", 0);
        assertEquals(0xFF222222, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void integratedModeTitleAndIcon() throws Exception {
        // In mode 2 the bar is transparent and its row is centred horizontally. The icon value
        // with surrounding spaces still makes the icon visible. The title is bold unless told
        // otherwise.
        bar.bind(style("{\"mode\":2,\"titleColor\":\"#FF0000\",\"icon\":\" file:///icon.png \"}"), "Help", 1);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(Gravity.CENTER_HORIZONTAL, ((LinearLayout) view("garrimex_title_bar_content_row")).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        TextView title = view("garrimex_tv_title_bar_title");
        assertEquals("Help", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertTrue(bold(title));
        assertEquals(View.VISIBLE, ((ImageView) view("garrimex_iv_title_bar_icon")).getVisibility());

        // The same title view is reused across binds. titleBold false turns bold off, and a style
        // with no icon hides the icon.
        bar.bind(style("{\"mode\":2,\"titleBold\":false}"), "Help", 1);
        assertFalse(bold(title));
        assertEquals(View.GONE, ((ImageView) view("garrimex_iv_title_bar_icon")).getVisibility());
    }
}
