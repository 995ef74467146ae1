package com.torvonia.myline.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.torvonia.myline.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A17: the receiver the application registers refreshes every placed widget on unlock and when a connection comes up. */
@RunWith(RobolectricTestRunner.class)
public class PhoneUnlockedReceiverTest {
    @Test
    public void unlockAndConnectivityRefreshTheWidgets() throws Exception {
        AppHost.prepare();
        Context context = RuntimeEnvironment.getApplication();
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(VLAppWidgetProvider.class, com.torvonia.myline.R.layout.layout_app_widget_default);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        // Unlocked, connected, disconnected: the last refreshes nothing.
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int refreshes = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (VLAppWidgetProvider.REFRESH_WIDGET.equals(sent.getAction())) {
                assertEquals(new ComponentName(context, VLAppWidgetProvider.class), sent.getComponent());
                assertEquals(widgetId, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
                refreshes++;
            }
        }
        assertEquals(2, refreshes);
    }
}
