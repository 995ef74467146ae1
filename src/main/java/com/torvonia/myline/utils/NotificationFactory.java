/*
 * Builds the system notification for each incoming Pushwoosh push. It records a timestamp and the
 * message in the app's DataStore, where the diagnostics report lists them, then fills a
 * maximum-priority, publicly visible big-text notification from the header and body. Finally it
 * applies the LED, sound, vibration and auto-cancel settings through the base factory's helpers.
 */
package com.torvonia.myline.utils;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;
import com.valrarix.utilities.DateUtils;
import com.torvonia.myline.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class NotificationFactory extends PushwooshNotificationFactory {

    @Override
    public Notification onGenerateNotification(PushMessage pushMessage) {
        Timber.e("Got message: %s", pushMessage.getMessage());
        Context context = getApplicationContext();

        // Without an application context, nothing is recorded and no notification is built.
        if (context == null) {
            return null;
        }

        String channelId = addChannel(pushMessage);

        // Uses the same timestamp pattern as the registration timestamps in Application, so
        // entries in the diagnostics report read alike.
        SimpleDateFormat pwDateFormat = new SimpleDateFormat(DateUtils.FORMATTER_MF_12_AU, Locale.ENGLISH);
        String now = pwDateFormat.format(new Date());
        ((Application)getApplicationContext()).getDataStore().addReceivedNotification(now, pushMessage.getMessage());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // The header and body pass through getContentFromHtml for both the collapsed view and the
        // expanded big-text view.
        builder.setContentTitle(getContentFromHtml(pushMessage.getHeader())).setContentText(getContentFromHtml(pushMessage.getMessage()));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(getContentFromHtml(pushMessage.getHeader()));
        bigTextStyle.bigText(getContentFromHtml(pushMessage.getMessage()));

        builder.setStyle(bigTextStyle);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Public visibility shows the full text on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);


        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_vline_v);


        builder.setColor(ContextCompat.getColor(context, R.color.vline_primary));

        builder.setTicker(getContentFromHtml(pushMessage.getTicker()));
        builder.setWhen(System.currentTimeMillis());

        Notification product = builder.build();

        // These helpers act on the built Notification, so they have to run after build and before
        // it is returned.
        addLED(product, pushMessage.getLed(), pushMessage.getLedOnMS(),    pushMessage.getLedOffMS());
        addSound(product, pushMessage.getSound());
        addVibration(product, pushMessage.getVibration());
        addCancel(product);

        return product;
    }
}
