/*
 * Stand-in for the Urban Airship 1.x/2.x SDK's logger (the SDK is served by no registry).
 */
package com.urbanairship;

import android.util.Log;

public final class Logger {
    private static final String TAG = "UALib";

    private Logger() {}

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
