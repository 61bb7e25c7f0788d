/*
 * Static fields, empty until the host signs a user in by assigning them.
 */
package net.garrimex.common;

/**
 * The signed-in user of the host app.
 */
public class UserSession {

    public static String userId = "";
    public static String userName = "";
    public static String userPortrait = "";
    public static String serverId = "";
    public static String accessToken = "";
}
