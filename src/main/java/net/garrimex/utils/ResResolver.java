/*
 * Holds the application context set by init and uses it for all resource lookups by name and type
 * in the app's own package.
 */
package net.garrimex.utils;

import android.content.Context;

/**
 * Looks resources up by name through the application context, so that the SDK's resources are
 * found under whatever package the host app builds them.
 */
public class ResResolver {

    private static Context appContext;

    /** Called once by the host before any screen opens. */
    public static void init(Context context) {
        // Keeping the application context rather than the given one avoids holding on to an
        // Activity.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    private static int getId(String name, String type) {
        // getIdentifier returns 0 when nothing matches, and the layout, view and drawable lookups
        // pass that 0 on. Every lookup needs init to have run first.
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    public static int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    /** The string's value, or "" when there is no such string. */
    public static String getString(String name) {
        int id = getId(name, "string");
        return id == 0 ? "" : appContext.getString(id);
    }
}
