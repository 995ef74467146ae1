/*
 * Stand-in for the Pushwoosh SDK's notification factory base class (the SDK is served by no
 * registry). Subclasses build the Notification; the helpers below apply channel, LED, sound,
 * vibration and auto-cancel to it for real.
 */
package com.pushwoosh.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

public abstract class PushwooshNotificationFactory {
    public static final String CHANNEL_ID = "pushwoosh_push";

    private Context applicationContext;

    public abstract Notification onGenerateNotification(PushMessage pushMessage);

    /** Called by the stand-in before onGenerateNotification. */
    public final void setApplicationContext(Context context) {
        this.applicationContext = context == null ? null : context.getApplicationContext();
    }

    public final Context getApplicationContext() {
        return applicationContext;
    }

    /** Creates (once) the channel push notifications are posted on and returns its id. */
    public final String addChannel(PushMessage pushMessage) {
        Context context = applicationContext;
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(pushMessage.getLed() != null);
                channel.enableVibration(pushMessage.getVibration());
                manager.createNotificationChannel(channel);
            }
        }
        return CHANNEL_ID;
    }

    public final void addLED(Notification notification, Integer color, int ledOnMS, int ledOffMS) {
        if (color == null) return;
        notification.ledARGB = color;
        notification.ledOnMS = ledOnMS;
        notification.ledOffMS = ledOffMS;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    }

    /** "default" plays the default sound; another name plays res/raw/NAME if the app has it. */
    public final void addSound(Notification notification, String sound) {
        if (sound == null || sound.isEmpty()) return;
        Context context = applicationContext;
        int dot = sound.lastIndexOf('.');
        String name = dot > 0 ? sound.substring(0, dot) : sound;
        int resId = context == null || "default".equalsIgnoreCase(name) ? 0
                : context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (resId != 0) {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
    }

    public final void addVibration(Notification notification, boolean vibration) {
        if (vibration) notification.defaults |= Notification.DEFAULT_VIBRATE;
    }

    public final void addCancel(Notification notification) {
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }

    public final CharSequence getContentFromHtml(String content) {
        return content == null ? null : Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
    }
}
