/*
 * Converts text to and from UTF-8 URL encoding and reads query parameters. Every method maps null
 * input to an empty string instead of throwing.
 */
package net.garrimex.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLUtils {

    public static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String decode(String text) {
        try {
            return text == null ? "" : URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as a lone % makes the decoder throw, so the input comes back
            // undecoded.
            return text;
        }
    }

    /** The decoded value of the query parameter, or "" when the URL has none. */
    public static String getQueryParam(String url, String key) {
        // When the key appears more than once, only its first value is returned.
        String value = url == null ? null : Uri.parse(url).getQueryParameter(key);
        return value == null ? "" : value;
    }
}
