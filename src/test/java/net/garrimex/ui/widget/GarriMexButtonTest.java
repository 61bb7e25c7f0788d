/*
 * Robolectric tests for GarriMexButton. The first test walks one button through text, small size,
 * outline, contact-us chrome and disable/enable, checking the background fill and the label after
 * each step. The second posts a TemplateReadyEvent on the default EventBus and checks which
 * buttons restyle to the new default fill. setUp saves the global default fill colour and tearDown
 * puts it back, because the second test overwrites it.
 */
package net.garrimex.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.CommonConfig;
import net.garrimex.data.event.TemplateReadyEvent;
import net.garrimex.utils.ResResolver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarriMexButtonTest {

    private Activity activity;
    private String fill;

    @Before
    public void setUp() {
        // ResResolver is initialised before any widget is built in this test.
        ResResolver.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Kept so tearDown can undo the test's writes to this static field; otherwise the change
        // would leak into later tests.
        fill = CommonConfig.DefaultValues.defaultFillColor;
    }

    @After
    public void tearDown() {
        CommonConfig.DefaultValues.defaultFillColor = fill;
    }

    /**
     * Throws ClassCastException unless the drawable is a GradientDrawable, and reads the default
     * colour of its colour state list, so it suits solid fills only; the gradient case below is
     * checked directly.
     */
    static int fillOf(Object drawable) {
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    /**
     * Relies on the label being the button's first child.
     */
    static TextView label(GarriMexButton button) {
        return (TextView) button.getChildAt(0);
    }

    @Test
    public void textSizeAndLooks() {
        GarriMexButton button = new GarriMexButton(activity).setText("Send");
        assertEquals("Send", button.getText());
        // The default fill is a colour string from CommonConfig, so it is parsed before comparing.
        assertEquals(Color.parseColor(fill), fillOf(button.getBackground()));

        // In small size the label is expected to drop its minimum width and use 12 px of left
        // padding.
        button.useSmallSize();
        assertEquals(0, label(button).getMinWidth());
        assertEquals(12, label(button).getPaddingLeft());

        // The outline chrome clears the fill, and its second argument becomes the label's text
        // colour.
        button.setOutlineChrome(Color.RED, Color.BLUE);
        assertEquals(Color.TRANSPARENT, fillOf(button.getBackground()));
        assertEquals(Color.BLUE, label(button).getCurrentTextColor());

        // A null gradient means a solid fill of the first argument, and the second argument sets
        // the text colour.
        button.applyContactUsChrome(Color.GREEN, Color.BLACK, null, 4);
        assertEquals(Color.GREEN, fillOf(button.getBackground()));
        assertEquals(Color.BLACK, label(button).getCurrentTextColor());

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.RED, Color.YELLOW});
        // When a gradient is given, the background is expected to be a different GradientDrawable
        // with the same colours. With a null text colour the label here ends up white.
        button.applyContactUsChrome(Color.WHITE, null, gradient, 6);
        GradientDrawable background = (GradientDrawable) button.getBackground();
        assertTrue(background != gradient);
        assertEquals(Color.YELLOW, background.getColors()[1]);
        assertTrue(label(button).getBackground() instanceof StateListDrawable);
        assertEquals(Color.WHITE, label(button).getCurrentTextColor());

        // Disabling drops the contact-us chrome, leaving a transparent fill and text of
        // 0x80FFFFFF, which is white at half alpha.
        button.setEnable(false);
        assertFalse(button.isEnabled());
        assertEquals(Color.TRANSPARENT, fillOf(button.getBackground()));
        assertEquals(0x80FFFFFF, label(button).getCurrentTextColor());
        // Re-enabling brings back the default fill, not the contact-us chrome applied before.
        button.setEnable(true);
        assertEquals(Color.parseColor(fill), fillOf(button.getBackground()));
    }

    @Test
    public void templateReadyRestylesInPriorityOrder() {
        GarriMexButton plain = new GarriMexButton(activity);
        GarriMexButton outline = new GarriMexButton(activity).setOutlineChrome(Color.RED, Color.RED);
        // Contact-us chrome applied after outline chrome wins, as its green fill below shows.
        GarriMexButton contact = new GarriMexButton(activity).setOutlineChrome(Color.RED, Color.RED)
                .applyContactUsChrome(Color.GREEN, null, null, 8);
        // Never added to the view tree, so it should not react to the event.
        GarriMexButton detached = new GarriMexButton(activity);
        GarriMexButton disabled = new GarriMexButton(activity).setEnable(false);
        LinearLayout root = new LinearLayout(activity);
        root.addView(plain);
        root.addView(outline);
        root.addView(contact);
        root.addView(disabled);
        activity.setContentView(root);

        // Changes the global default fill; tearDown restores it.
        CommonConfig.DefaultValues.defaultFillColor = "#123456";
        EventBus.getDefault().post(new TemplateReadyEvent());
        // "#123456" parses with full alpha, giving 0xFF123456.
        assertEquals(0xFF123456, fillOf(plain.getBackground()));
        assertEquals(Color.TRANSPARENT, fillOf(outline.getBackground()));
        assertEquals(Color.GREEN, fillOf(contact.getBackground()));
        assertEquals(Color.parseColor(fill), fillOf(detached.getBackground()));
        // A disabled button keeps its not-ready look.
        assertEquals(Color.TRANSPARENT, fillOf(disabled.getBackground()));

        // The test expects a button removed from the view tree to stop reacting, so plain keeps
        // the first colour after the second event.
        root.removeView(plain);
        CommonConfig.DefaultValues.defaultFillColor = "#654321";
        EventBus.getDefault().post(new TemplateReadyEvent());
        assertEquals(0xFF123456, fillOf(plain.getBackground()));
    }
}
