/*
 * Drives the AI search fragment inside a Robolectric activity against a local help-center stub
 * server, and checks which panel shows after each query and what the contact-us and rating buttons
 * send. setUp points AppInfo.serverUrl at the stub before the fragment is built. It also records
 * every bundle the fragment hands to its customer-service listener in contacts. The ask helper
 * submits a query and blocks until the loading panel hides, so the assertions that follow see a
 * settled panel.
 */
package net.garrimex.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.Waits;
import net.garrimex.common.AppInfo;
import net.garrimex.common.ApiPath;
import net.garrimex.stubs.HelpCenterServer;
import net.garrimex.ui.widget.GarriMexEvaluateView;
import net.garrimex.ui.wrapper.FaqEventListenerWrapper;
import net.garrimex.utils.ResResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AISearchScreenTest {

    private HelpCenterServer server;
    private FaqAISearchFragment fragment;
    /**
     * Filled by onIntentToCustomerService in call order; the test counts these bundles and
     * inspects the second one.
     */
    private final List<Bundle> contacts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HelpCenterServer.start();
        // Set before the fragment is created so that its requests reach the stub.
        AppInfo.serverUrl = server.url();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ResResolver.init(activity);
        Bundle args = new Bundle();
        // The test expects this value echoed back as faq_support_moment in the contact bundle.
        args.putString("faq_support_moment", "search");
        fragment = FaqAISearchFragment.newInstance(args);
        fragment.setFaqFlowListener(new FaqEventListenerWrapper() {
            @Override
            public void onIntentToCustomerService(Bundle bundle, boolean isAddToBackStack) {
                contacts.add(bundle);
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View panel(String name) {
        return fragment.getView().findViewById(ResResolver.getViewId(name));
    }

    private boolean shows(String name) {
        return panel(name).getVisibility() == View.VISIBLE;
    }

    private void ask(String query) throws InterruptedException {
        fragment.onQuery(query);
        // Waits on the loading panel rather than on a result, so ask also returns for an empty
        // query or a failed request.
        Waits.until(() -> !shows("garrimex_ll_ai_search_loading"));
    }

    /** Taps the contact-us button of the panel's entrance. */
    private void contactUs(String entrance) {
        ((ViewGroup) panel(entrance)).getChildAt(1).performClick();
    }

    @Test
    public void answersFromTheHelpCenter() throws Exception {
        assertTrue(shows("garrimex_ll_ai_search_default"));
        ask("How do I reset my password?");
        assertTrue(shows("garrimex_ll_ai_search_result"));
        assertTrue(((TextView) panel("garrimex_tv_ai_search_answer")).getText().toString().startsWith("Open Settings"));
        // This first contact comes from the result panel; the assertions below check only the
        // second one, from the empty panel.
        contactUs("garrimex_btn_ai_search_contact_result");

        ask("weather forecast");
        assertTrue(shows("garrimex_ll_ai_search_empty"));
        contactUs("garrimex_btn_ai_search_contact_empty");
        assertEquals(2, contacts.size());
        assertEquals("search", contacts.get(1).getString("faq_support_moment"));
        assertTrue(contacts.get(1).getBoolean("faq_cs_entrance_show_tip"));
        assertFalse(contacts.get(1).getBoolean("faq_cs_entrance_large_button"));

        // An empty query brings back the default panel, and the request count stays at 2, so no
        // search request was sent for it.
        ask("");
        assertTrue(shows("garrimex_ll_ai_search_default"));
        assertEquals(2, server.received(ApiPath.AI_SEARCH).size());

        // With the stub stopped the request fails, and the fragment shows the same empty panel as
        // for a query with no match.
        server.stop();
        ask("refund");
        assertTrue(shows("garrimex_ll_ai_search_empty"));
    }

    @Test
    public void ratingReachesServer() throws Exception {
        ask("When will my refund arrive?");
        GarriMexEvaluateView evaluate = (GarriMexEvaluateView) panel("garrimex_evaluate_ai_search");
        ViewGroup buttons = (ViewGroup) evaluate.getChildAt(1);
        // Taps the second button in the rating row; the assertions below expect this to store
        // helpful = false on record SR1.
        buttons.getChildAt(1).performClick();
        // The button row hides once the rating is handled, so the server checks below run after
        // the request has been made.
        Waits.until(() -> buttons.getVisibility() == View.GONE);
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals("SR1", server.received(ApiPath.AI_SEARCH_RATE).get(0).getString("searchRecordId"));
        assertFalse(server.data.getJSONObject("searchRecords").getJSONObject("SR1").getBoolean("helpful"));
    }
}
