/*
 * Sends system broadcasts to one widget with a 305 max height and checks whether its view gets
 * rebuilt. With setAlwaysRecreateViewsDuringUpdate, each update makes a new View. An identity
 * check against the view taken before therefore shows whether an update happened.
 */
package com.torvonia.myline.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.torvonia.myline.R;
import com.torvonia.myline.host.AppHost;
import com.torvonia.myline.host.WidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** A17: an unlock or a regained connection refreshes the widgets at their size; a lost connection does not. */
@RunWith(RobolectricTestRunner.class)
public class PhoneUnlockedReceiverTest {
    @Test
    public void unlockAndARegainedConnectionRefreshTheWidgetALostOneDoesNot() throws Exception {
        AppHost.prepare();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(VLAppWidgetProvider.class, R.layout.layout_app_widget_default);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 305);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        widgets.setAlwaysRecreateViewsDuringUpdate(true);

        View before = widgets.getViewFor(id);
        // A connectivity change flagged as no connectivity must leave the same view in place.
        broadcast(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertSame(before, widgets.getViewFor(id));

        broadcast(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertNotSame(before, widgets.getViewFor(id));
        // The refresh keeps the widget's size, so a 305 max height still selects the three-row
        // layout.
        assertEquals(R.layout.layout_app_widget_3_rows, WidgetHost.views(app, id).getLayoutId());

        before = widgets.getViewFor(id);
        // A connectivity change without the no-connectivity flag counts as a regained connection.
        broadcast(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotSame(before, widgets.getViewFor(id));
    }

    private static void broadcast(Context app, Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before the caller compares views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
