/*
 * Stand-in for the Urban Airship 1.x/2.x SDK's entry point (the SDK is served by no registry):
 * takeOff keeps the application so push state can be saved in its preferences;
 * land stops the push service. No network.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public final class UAirship {
    private static Application application;

    private UAirship() {}

    public static synchronized void takeOff(Application app, AirshipConfigOptions configOptions) {
        application = app;
        Logger.info("Airship take off, app key " + (configOptions == null ? null : configOptions.getAppKey()));
    }

    public static synchronized void land() {
        PushManager.stopService();
        application = null;
    }

    /** The application given to takeOff, or null before take off / after landing. */
    public static synchronized Application getApplication() {
        return application;
    }
}
