/*
 * Stand-in for the Urban Airship 1.x/2.x SDK's push manager (the SDK is served by no registry):
 * keeps whether push is enabled and its service running, the intent receiver class, and the tags
 * and ids in PushPreferences. No network and no delivery.
 */
package com.urbanairship.push;

import com.urbanairship.Logger;

import java.util.Set;

public class PushManager {
    private static final PushManager SHARED = new PushManager();

    private final PushPreferences preferences = new PushPreferences();
    private volatile boolean pushEnabled;
    private volatile boolean serviceRunning;
    private volatile Class<?> intentReceiver;

    public static PushManager shared() {
        return SHARED;
    }

    public static void enablePush() {
        SHARED.pushEnabled = true;
        SHARED.preferences.createPushIdIfMissing();
        startService();
    }

    public static void startService() {
        if (SHARED.pushEnabled && !SHARED.serviceRunning) {
            SHARED.serviceRunning = true;
            Logger.info("Push service started, APID " + SHARED.preferences.getPushId());
        }
    }

    public static void stopService() {
        if (SHARED.serviceRunning) {
            SHARED.serviceRunning = false;
            Logger.info("Push service stopped");
        }
    }

    public PushPreferences getPreferences() {
        return preferences;
    }

    public void setIntentReceiver(Class<?> receiver) {
        intentReceiver = receiver;
    }

    public void setTags(Set<String> tags) {
        preferences.setTags(tags);
    }

    /** Makes the APID if push is enabled and none exists yet. */
    public void updateApidIfNecessary() {
        if (pushEnabled) preferences.createPushIdIfMissing();
    }
}
