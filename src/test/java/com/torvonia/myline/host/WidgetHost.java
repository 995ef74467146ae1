package com.torvonia.myline.host;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The home screen's part for widgets, whose instances Robolectric's ShadowAppWidgetManager keeps: the RemoteViews a
 * widget was last given, and the rows of its list, read as a launcher reads them: it binds the RemoteViewsService
 * that the remote adapter's intent names and asks its factory for the rows off the main thread (the factory may
 * query Room and the network there).
 */
public final class WidgetHost {
    private WidgetHost() {
    }

    /** The RemoteViews the widget was last updated with. */
    public static RemoteViews views(Context context, int appWidgetId) {
        Map<?, ?> widgets = ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(context)), "widgetInfos");
        return ReflectionHelpers.getField(widgets.get(appWidgetId), "lastRemoteViews");
    }

    /** The list rows, each applied to a view, after the factory's onDataSetChanged. */
    public static List<View> rows(Context context, int appWidgetId) throws Exception {
        Intent intent = null;
        for (Object action : (List<?>) ReflectionHelpers.getField(views(context, appWidgetId), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
                intent = ReflectionHelpers.getField(action, "mIntent");
            }
        }
        Class<? extends RemoteViewsService> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(RemoteViewsService.class);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(type, intent).create().get().onGetViewFactory(intent);
        ExecutorService binder = Executors.newSingleThreadExecutor();
        try {
            List<RemoteViews> items = binder.submit(() -> {
                factory.onCreate();
                factory.onDataSetChanged();
                List<RemoteViews> list = new ArrayList<>();
                for (int i = 0; i < factory.getCount(); i++) list.add(factory.getViewAt(i));
                return list;
            }).get();
            List<View> rows = new ArrayList<>();
            for (RemoteViews item : items) rows.add(item.apply(context, null));
            return rows;
        } finally {
            binder.shutdown();
        }
    }
}
