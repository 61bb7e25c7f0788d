/*
 * Checks the JSON that BridgeUtil builds for the FAQ web page and the localStorage scripts it
 * evaluates in a WebView. setUp fixes the static app and user ids that the config section echoes
 * back.
 */
package net.garrimex.ui.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import net.garrimex.common.AppInfo;
import net.garrimex.common.CommonConfig;
import net.garrimex.common.UserSession;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.ui.webkit.client.bridge.BridgeUtil;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeUtilTest {

    @Before
    public void setUp() {
        ResResolver.init(RuntimeEnvironment.getApplication());
        AppInfo.appId = "app-1";
        UserSession.userId = "u-1";
    }

    @Test
    public void faqContentData() throws Exception {
        // A static flag shared by all tests, set back to false at the end of this one.
        TicketStatusTracker.isTicketActive = true;
        Bundle bundle = new Bundle();
        bundle.putString("faq_support_moment", "moment");
        JSONObject data = BridgeUtil.getFAQContentData(bundle);
        JSONObject locale = data.getJSONObject("locale");
        assertEquals("Yes", locale.getString("garrimex_yes"));
        assertEquals(CommonConfig.HelpCenterConfig.contactUsText, locale.getString("garrimex_contact_us"));
        JSONObject config = data.getJSONObject("config");
        assertEquals("app-1", config.getString("appId"));
        assertEquals("u-1", config.getString("userId"));
        // faqEntrances carries the bundle's faq_support_moment.
        assertEquals("moment", config.getString("faqEntrances"));
        assertTrue(config.getBoolean("ticketActiveOrUnread"));
        // A bundle without the key gives an empty string, while a null bundle leaves the key out
        // entirely.
        assertEquals("", BridgeUtil.getFAQContentData(new Bundle()).getJSONObject("config").getString("faqEntrances"));
        assertFalse(BridgeUtil.getFAQContentData(null).getJSONObject("config").has("faqEntrances"));
        TicketStatusTracker.isTicketActive = false;
    }

    @Test
    public void localStorageScripts() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        UserSession.accessToken = "tok";
        BridgeUtil.saveToLocalStorage(webView, new JSONObject().put("extra", 1));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "window.localStorage.setItem('GarriMexSDKStorage', JSON.stringify(";
        assertTrue(script.startsWith(prefix));
        // Cuts the known prefix and the three closing characters of the call to leave the stored
        // JSON text.
        JSONObject stored = new JSONObject(script.substring(prefix.length(), script.length() - 3));
        // The stored token is the session token prefixed with "Bearer ".
        assertEquals("Bearer tok", stored.getJSONObject("authentication").getString("authentication"));
        assertEquals(1, stored.getInt("extra"));

        // Clears the static token so that later tests don't inherit it.
        UserSession.accessToken = "";
        BridgeUtil.clearLocalStorage(webView);
        assertEquals("window.localStorage.removeItem('GarriMexSDKStorage');", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
