/*
 * Hands push message bundles straight to Pushwoosh.handleMessage and inspects the notification
 * posted under the id it returns. The first test also checks that the message is logged for the
 * diagnostics. It then checks that launching the notification's content intent shows the text in a
 * dialog on MainActivity. The second test checks the channel, markup stripping, ticker, icon, LED
 * colour and auto-cancel flag.
 */
package com.torvonia.myline.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.pushwoosh.Pushwoosh;
import com.torvonia.data.util.Constants;
import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.screens.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A9: a push message shows a notification, is logged for the diagnostics, and a tap shows it in the drawer screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pushShowsANotificationIsLoggedAndItsTapShowsTheTextInTheDrawerScreensAlert() throws Exception {
        AppHost.prepare();
        String text = "Coaches replace trains on the Ballarat line tonight.";
        Bundle message = new Bundle();
        message.putString("title", text);
        // The bundle's title carries the body text and its header carries the notification title,
        // as the assertions below expect.
        message.putString("header", "Service change");

        Notification notification = post(message);

        assertEquals("Service change", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Constants.NotificationData logged = Application.get(context).getDataStore().getReceivedNotifications().get(0);
        assertEquals(text, logged.message);
        // The logged date must look like 01-Jun-2030 08:00:00 AM, the same form the diagnostics
        // test stores directly.
        assertTrue(logged.date, logged.date.matches("\\d\\d-[A-Z][a-z]{2}-\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));

        Application.get(context).setGettingStartedShown();
        Application.get(context).setWhatsNewShown();
        AppHost host = new AppHost();
        // The intent saved in the content PendingIntent is launched directly, as a tap would
        // launch it.
        host.launch(shadowOf(notification.contentIntent).getSavedIntent());
        String screen = host.settle(20000);
        assertEquals(MainActivity.class, host.current().getClass());
        // The text must appear after the "dialog:" marker in the settled screen dump, so showing
        // it only elsewhere on the page fails.
        assertTrue(screen, screen.contains("dialog:") && screen.indexOf(text) > screen.indexOf("dialog:"));
    }

    @Test
    public void notificationGoesOnAnExistingChannelWithTheMarkupStrippedAndCancelsOnTap() {
        Bundle message = new Bundle();
        message.putString("title", "<b>Delays</b> on the Geelong line");
        message.putString("header", "Service <i>alert</i>");
        message.putString("ticker", "Delays");
        // The value #00ff00 is expected back as 0xff00ff00, which is the RGB value with full
        // alpha.
        message.putString("led", "#00ff00");

        Notification notification = post(message);

        // getNotificationChannel gives null for an id that was never created, so this fails if the
        // notification names an unknown channel.
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
        assertEquals("Service alert", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Delays on the Geelong line", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Delays on the Geelong line", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Delays", notification.tickerText.toString());
        assertEquals(R.mipmap.ic_vline_v, notification.getSmallIcon().getResId());
        assertEquals(0xff00ff00, notification.ledARGB);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    private Notification post(Bundle message) {
        int id = Pushwoosh.getInstance().handleMessage(context, message);
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }
}
