/*
 * Drives a home screen widget showing a scrolling list of services backed by VLWidgetService, with
 * a refresh button and a progress bar. Each path builds a fresh RemoteViews through
 * updateWidgetListView, choosing a layout by how many rows fit the widget's maximum height.
 * onUpdate registers a repeating alarm through VLWidgetHelper, and each alarm or button press
 * arrives as a REFRESH_WIDGET broadcast that shows the progress bar, asks the list to reload,
 * waits, then restores the button. Deleting a widget cancels its alarm.
 */
package com.torvonia.myline.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.torvonia.myline.R;

public class VLAppWidgetProvider extends AppWidgetProvider {

    /**
     * Custom action sent by the refresh button, the repeating alarm and
     * VLWidgetHelper.sendRefreshWidgetBroadcast.
     */
    public static final String REFRESH_WIDGET = "com.torvonia.myline.widget.REFRESH_WIDGET";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Rows of -1 selects the default layout; the size-based layout is applied later on an
            // options change or refresh.
            RemoteViews widget = updateWidgetListView(context, appWidgetId, -1, false);
            appWidgetManager.updateAppWidget(appWidgetId, widget);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_service_listView);

            // Any earlier alarm for this widget is cancelled first, so repeated onUpdate calls do
            // not stack alarms.
            VLWidgetHelper.getInstance().scheduleUpdate(context, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action == null) {
            super.onReceive(context, intent);
            return;
        }

        // Broadcasts without the extra get INVALID_APPWIDGET_ID.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        switch (action) {
            case AppWidgetManager.ACTION_APPWIDGET_DELETED:
                VLWidgetHelper.getInstance().clearUpdate(context, appWidgetId);
                break;
            case VLAppWidgetProvider.REFRESH_WIDGET:
                final int height = getHeight(AppWidgetManager.getInstance(context), appWidgetId);
                final int rows = calculateRowsNeeded(height);
                RemoteViews widget = updateWidgetListView(context, appWidgetId, rows, true);
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, widget);
                // Tells the list's remote adapter that its data changed, so it loads the services
                // again.
                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_service_listView);

                // Keep the progress bar visible briefly before restoring the refresh button
                try {
                    // Blocks the broadcast thread for two seconds; the update below then swaps the
                    // progress bar back for the refresh button.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                widget = updateWidgetListView(context, appWidgetId, rows, false);
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, widget);

                break;
        }
        // Every action still reaches the superclass, so standard widget actions such as deletion
        // get their usual callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        final int height = getHeight(appWidgetManager, appWidgetId);
        final int rows = calculateRowsNeeded(height);

        RemoteViews widget = updateWidgetListView(context, appWidgetId, rows, false);
        appWidgetManager.updateAppWidget(appWidgetId, widget);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Rows 1 to 5 pick the matching layout, 6 reuses the five-row layout, and any other value,
     * including -1 and 0, uses the default layout.
     */
    private RemoteViews updateWidgetListView(Context context,
                                             int appWidgetId,
                                             int rows,
                                             boolean showProgressBar) {

        RemoteViews remoteViews;
        switch (rows) {
            case 1:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget_default);
                break;
            case 2:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget_2_rows);
                break;
            case 3:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget_3_rows);
                break;
            case 4:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget_4_rows);
                break;
            case 5:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget_5_rows);
                break;
            case 6:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget_5_rows);
                break;

            default:
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_app_widget_default);
                break;
        }

        if (showProgressBar) {
            remoteViews.setViewVisibility(R.id.widget_refresh_button, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_progress_bar, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_refresh_button, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_progress_bar, View.GONE);
        }

        Intent intent = new Intent(context, VLWidgetService.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent, widget id included, into its data URI keeps intents for different
        // widgets unequal under Intent.filterEquals, which ignores extras; otherwise the system
        // could share one list adapter between widgets.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        remoteViews.setRemoteAdapter(appWidgetId, R.id.widget_service_listView, intent);
        // The empty view shows while the list has no items, and tapping it opens the app.
        remoteViews.setEmptyView(R.id.widget_service_listView, R.id.empty_view);

        remoteViews.setOnClickPendingIntent(R.id.widget_refresh_button, VLWidgetHelper.getInstance().getRefreshIntent(context, appWidgetId));
        remoteViews.setOnClickPendingIntent(R.id.empty_view, VLWidgetHelper.getInstance().getOpenAppIntent(context));
        // Template for list item clicks, which also open the app.
        remoteViews.setPendingIntentTemplate(R.id.widget_service_listView, VLWidgetHelper.getInstance().getOpenAppIntent(context));

        return remoteViews;
    }

    private int getHeight(AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // The maximum height option is in dp; if it is missing, getInt returns 0.
        return bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
    }

    /**
     * Height minus a 35 dp header, divided by 90 dp per row and truncated. Example: 250 gives (250
     * - 35) / 90 = 2 rows; heights under 125 give 0 or less, which falls to the default layout.
     */
    private int calculateRowsNeeded(int height) {
        final int headerHeight = 35;
        final int rowHeight = 90;
        return (height - headerHeight) / rowHeight;
    }
}
