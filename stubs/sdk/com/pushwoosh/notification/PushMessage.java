/*
 * Stand-in for the Pushwoosh SDK's received message (the SDK is served by no registry): reads
 * the fields of a message Bundle. Keys: "title" (message text), "header", "ticker", "sound",
 * "led" (a colour such as "#00ff00" or an int), "led_on_ms", "led_off_ms", "vibration"
 * ("1"/"true" or a boolean). Values may be strings, as in a push payload, or typed.
 */
package com.pushwoosh.notification;

import android.graphics.Color;
import android.os.Bundle;

public class PushMessage {
    private static final int DEFAULT_LED_MS = 1000;

    private final Bundle data;

    public PushMessage(Bundle data) {
        this.data = data == null ? new Bundle() : new Bundle(data);
    }

    public String getMessage() { return string("title"); }

    public String getHeader() { return string("header"); }

    public String getTicker() { return string("ticker"); }

    public String getSound() { return string("sound"); }

    /** The LED colour, or null when the message asks for none. */
    public Integer getLed() {
        String led = string("led");
        if (led == null || led.isEmpty()) return null;
        try {
            if (led.startsWith("0x") || led.startsWith("0X")) return (int) Long.parseLong(led.substring(2), 16);
            if (led.startsWith("#")) return Color.parseColor(led);
            return (int) Long.parseLong(led);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public int getLedOnMS() { return integer("led_on_ms", DEFAULT_LED_MS); }

    public int getLedOffMS() { return integer("led_off_ms", DEFAULT_LED_MS); }

    public boolean getVibration() {
        String v = string("vibration");
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private String string(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    private int integer(String key, int fallback) {
        try {
            String v = string(key);
            return v == null ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
