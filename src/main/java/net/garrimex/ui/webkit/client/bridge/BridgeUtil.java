/*
 * Builds JSON for a help-center web page and manages one localStorage entry inside a WebView.
 * getFAQContentData collects UI strings and user and app settings into an object with "locale" and
 * "config" members. Those values are read from static configuration and session fields at the
 * moment of the call, so a later call picks up changed values. saveToLocalStorage combines session
 * authentication, fixed SDK fields and caller-supplied entries into one object and writes it to
 * the page's storage under a single key. clearLocalStorage deletes that same key, and both storage
 * methods do nothing when the WebView is null.
 */
package net.garrimex.ui.webkit.client.bridge;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Iterator;

import net.garrimex.common.AppInfo;
import net.garrimex.common.CommonConfig;
import net.garrimex.common.UserSession;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;

public class BridgeUtil {

    /**
     * Returns {"locale": {...}, "config": {...}}. Each locale entry is either configurable text or
     * a string resource looked up by the same name as its key, so the page can read every label by
     * one known key.
     */
    public static JSONObject getFAQContentData(Bundle bundle) {
        JSONObject locale = JsonHelper.getJsonObject();
        JsonHelper.put(locale, "garrimex_positive_feedback", CommonConfig.FaqFeedbackConfig.positiveFeedbackText);
        JsonHelper.put(locale, "garrimex_negative_feedback", CommonConfig.FaqFeedbackConfig.negativeFeedbackText);
        JsonHelper.put(locale, "garrimex_contact_us", CommonConfig.HelpCenterConfig.contactUsText);
        JsonHelper.put(locale, "garrimex_search_placeholder", CommonConfig.HelpCenterConfig.searchPlaceholder);

        JsonHelper.put(locale, "garrimex_yes", ResResolver.getString("garrimex_yes"));
        JsonHelper.put(locale, "garrimex_no", ResResolver.getString("garrimex_no"));
        JsonHelper.put(locale, "garrimex_faq_search_empty", ResResolver.getString("garrimex_faq_search_empty"));
        JsonHelper.put(locale, "garrimex_faq_feedback_suggest", ResResolver.getString("garrimex_faq_feedback_suggest"));
        JsonHelper.put(locale, "garrimex_faq_feedback", ResResolver.getString("garrimex_faq_feedback"));
        JsonHelper.put(locale, "garrimex_enter_content", ResResolver.getString("garrimex_enter_content"));
        JsonHelper.put(locale, "garrimex_related_articles", ResResolver.getString("garrimex_related_articles"));
        JsonHelper.put(locale, "garrimex_helpful_article", ResResolver.getString("garrimex_helpful_article"));
        JsonHelper.put(locale, "garrimex_more_help", ResResolver.getString("garrimex_more_help"));

        JSONObject config = JsonHelper.getJsonObject();
        JsonHelper.put(config, "appId", AppInfo.appId);
        JsonHelper.put(config, "language", AppInfo.language);
        JsonHelper.put(config, "userId", UserSession.userId);
        JsonHelper.put(config, "username", UserSession.userName);
        JsonHelper.put(config, "enableFaqEvaluation", CommonConfig.FaqFeedbackConfig.enableFaqEvaluation);
        JsonHelper.put(config, "enableFaqSuggestion", CommonConfig.FaqFeedbackConfig.enableFaqSuggestion);
        JsonHelper.put(config, "enableFaqIcon", CommonConfig.HelpCenterConfig.enableFaqIcon);
        // "faqEntrances" is present only when a bundle is given. A bundle without
        // "faq_support_moment" yields an empty string rather than leaving the key out.
        if (bundle != null) {
            JsonHelper.put(config, "faqEntrances", bundle.getString("faq_support_moment", ""));
        }
        // Folds the two tracker flags into one value that is true if either is set. For example,
        // no unread message but an active ticket gives true.
        JsonHelper.put(config, "ticketActiveOrUnread",
                TicketStatusTracker.hasUnreadMsg || TicketStatusTracker.isTicketActive);


        JSONObject jsonObject = JsonHelper.getJsonObject();
        JsonHelper.put(jsonObject, "locale", locale);
        JsonHelper.put(jsonObject, "config", config);

        return jsonObject;
    }

    public static void saveToLocalStorage(WebView webView, JSONObject data) {
        if (webView != null) {
            // With a null or empty access token, "authentication" is still written as an empty
            // object, so the page always finds that member.
            JSONObject authentication = JsonHelper.getJsonObject();
            if (!TextUtils.isEmpty(UserSession.accessToken)) {
                // Produces "Bearer " followed by the token, the usual HTTP bearer-token header
                // form.
                JsonHelper.put(authentication, "authentication", String.format("Bearer %s", UserSession.accessToken));
                JsonHelper.put(authentication, "X-AV", "1.0");
            }
            JSONObject localStorage = JsonHelper.getJsonObject();
            JsonHelper.put(localStorage, "authentication", authentication);
            JsonHelper.put(localStorage, "sdkVersion", "6.2.2");
            JsonHelper.put(localStorage, "noe", AppInfo.noe);
            // copy the extra entries into the stored object
            if (data != null) {
                for (Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();

                    Object value = data.opt(key);
                    JsonHelper.put(localStorage, key, value);
                }
            }

            // call js function
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The JSONObject's string form is a JSON literal, so it is inlined as a JavaScript
                // object and then re-stringified, because localStorage holds only strings. The
                // page must JSON.parse the value stored under this key.
                webView.evaluateJavascript("window.localStorage.setItem('GarriMexSDKStorage', JSON.stringify(" + localStorage + "));", null);
            }
        }
    }

    public static void clearLocalStorage(WebView webView) {
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Removes the key that saveToLocalStorage writes and, like it, does nothing below
            // KitKat.
            webView.evaluateJavascript("window.localStorage.removeItem('GarriMexSDKStorage');", null);
        }
    }
}
