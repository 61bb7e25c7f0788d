/*
 * Static settings read when used: HttpClient builds every request URL from serverUrl at send time,
 * so the host sets it before the first request.
 */
package net.garrimex.common;

/**
 * The host app's settings for the SDK.
 */
public class AppInfo {

    /** The help-center server's address; every request is this address plus a path from {@link ApiPath}. */
    public static String serverUrl = "";
    public static String appId = "";
    public static String language = "en";
    public static String noe = "";
    public static boolean isEncryptionDisabled;
    public static boolean translateEnabled;
}
