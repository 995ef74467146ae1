/*
 * Stand-in for the Urban Airship 1.x/2.x SDK's push preferences (the SDK is served by no
 * registry): push id (APID), device id and tags, kept in memory and, after UAirship.takeOff, in
 * the app's shared preferences.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushPreferences {
    private static final String FILE = "com.urbanairship.push";

    private String pushId;
    private String deviceId;
    private Set<String> tags;

    /** The APID, or null until push is enabled. */
    public synchronized String getPushId() {
        if (pushId == null) pushId = read("apid");
        return pushId;
    }

    public synchronized String getDeviceId() {
        if (deviceId == null) deviceId = read("device_id");
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            write("device_id", deviceId);
        }
        return deviceId;
    }

    public synchronized Set<String> getTags() {
        if (tags == null) {
            SharedPreferences prefs = prefs();
            tags = prefs == null ? new HashSet<>() : new HashSet<>(prefs.getStringSet("tags", new HashSet<>()));
        }
        return new HashSet<>(tags);
    }

    synchronized void setTags(Set<String> newTags) {
        tags = new HashSet<>(newTags);
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putStringSet("tags", new HashSet<>(tags)).apply();
    }

    synchronized void createPushIdIfMissing() {
        if (getPushId() == null) {
            pushId = UUID.randomUUID().toString();
            write("apid", pushId);
        }
    }

    private String read(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    private void write(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    /** Null before take off: the values then live in memory only. */
    private static SharedPreferences prefs() {
        Context app = UAirship.getApplication();
        return app == null ? null : app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
