/*
 * Stand-in for the Pushwoosh SDK, which no registry serves: tags are kept in memory, the push
 * token and hardware id are made locally, and nothing goes over the network. A message handed to
 * handleMessage(Context, Bundle), as the SDK would on receipt, reaches the factory that the
 * manifest names in the meta-data "com.pushwoosh.notification_factory", and its notification is
 * posted; unless the factory set a tap action, a tap opens the launcher activity with the message
 * text as the extra "arg_pushwoosh_launch_data". Results are delivered on the main thread.
 */
package com.pushwoosh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;
import com.pushwoosh.tags.TagsBundle;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Pushwoosh {

    /** Manifest meta-data key naming the notification factory class. */
    public static final String FACTORY_META_DATA = "com.pushwoosh.notification_factory";

    /** Launch extra with the message text of a tapped notification. */
    private static final String LAUNCH_DATA = "arg_pushwoosh_launch_data";

    public interface Callback<T> {
        void process(Result<T> result);
    }

    public static final class Result<T> {
        private final boolean success;
        private final T data;

        Result(boolean success, T data) {
            this.success = success;
            this.data = data;
        }

        public boolean isSuccess() { return success; }

        public T getData() { return data; }
    }

    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TagsBundle tags = new TagsBundle();
    private final String hwid = UUID.randomUUID().toString();
    private final AtomicInteger nextNotificationId = new AtomicInteger(1);
    private volatile String pushToken;

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications(Callback<String> callback) {
        if (pushToken == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) token.append(String.format("%02x", b));
            pushToken = token.toString();
        }
        deliver(callback, true, pushToken);
    }

    /** Merges the given tags into the stored ones; a tag sent again replaces its old value. */
    public void sendTags(TagsBundle bundle, Callback<Void> callback) {
        if (bundle != null) tags.putAll(bundle);
        deliver(callback, bundle != null, null);
    }

    public void getTags(Callback<TagsBundle> callback) {
        deliver(callback, true, tags.copy());
    }

    /** Null until registerForPushNotifications has run. */
    public String getPushToken() {
        return pushToken;
    }

    public String getHwid() {
        return hwid;
    }

    /**
     * Hands a received message to the manifest's factory and posts the notification it builds.
     * Keys: "title" (message text), "header", "ticker", "sound", "led" (colour),
     * "led_on_ms", "led_off_ms", "vibration". Returns the posted notification's id, or -1 when
     * the factory built none.
     */
    public int handleMessage(Context context, Bundle data) {
        Context app = context.getApplicationContext();
        String factoryName;
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            factoryName = metaData == null ? null : metaData.getString(FACTORY_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (factoryName == null) {
            throw new IllegalStateException("No meta-data " + FACTORY_META_DATA + " in the manifest");
        }

        PushwooshNotificationFactory factory;
        try {
            factory = Class.forName(factoryName, true, app.getClassLoader())
                    .asSubclass(PushwooshNotificationFactory.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + factoryName, e);
        }
        factory.setApplicationContext(app);

        Notification notification = factory.onGenerateNotification(new PushMessage(data));
        if (notification == null) return -1;

        int id = nextNotificationId.getAndIncrement();
        if (notification.contentIntent == null) {
            // A tap opens the app with the message's data, as a push SDK does, and with the message
            // text under the key the launcher activity reads it from (arg_pushwoosh_launch_data).
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch != null) {
                launch.putExtras(data);
                launch.putExtra(LAUNCH_DATA, new PushMessage(data).getMessage());
                notification.contentIntent = PendingIntent.getActivity(app, id, launch,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        app.getSystemService(NotificationManager.class).notify(id, notification);
        return id;
    }

    private <T> void deliver(Callback<T> callback, boolean success, T data) {
        if (callback != null) mainHandler.post(() -> callback.process(new Result<>(success, data)));
    }
}
