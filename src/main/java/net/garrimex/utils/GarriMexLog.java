/*
 * Writes error messages to Logcat under one fixed tag.
 */
package net.garrimex.utils;

import android.util.Log;

public class GarriMexLog {

    private static final String TAG = "GarriMex";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
