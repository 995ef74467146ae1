/*
 * Shared helper for the widget: it builds the pending intents used to refresh a widget and open
 * the app, manages a repeating refresh alarm per widget id, and draws a circular progress ring as
 * a bitmap. Scheduling and cancelling both rebuild the refresh pending intent from the widget id,
 * so the alarm manager can match the alarm being cancelled. Paint and gradient are created on the
 * first drawing and reused for later bitmaps.
 */
package com.torvonia.myline.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

import androidx.core.content.ContextCompat;

import com.torvonia.myline.R;
import com.torvonia.myline.screens.SplashActivity;

public class VLWidgetHelper {

    /**
     * Period of the repeating refresh alarm: 300000 ms is five minutes.
     */
    private static final long UPDATE_INTERVAL = 300000L;
    private static VLWidgetHelper Instance;

    private final int DEFAULT_WIDTH = 550;
    private final int DEFAULT_HEIGHT = 550;
    private final int STROKE = 55;
    /**
     * Value of elapsed that maps to a full circle.
     */
    private final int MAX = 60 * 60;
    /**
     * Degrees the filled arc starts past the top of the ring.
     */
    private final int START_OFFSET = 4;

    private SweepGradient gradient;
    private Paint paint;
    /**
     * -1 marks a color as not loaded; initPaint reloads all three and rebuilds paint and gradient
     * while any one is still -1.
     */
    private int startColor = -1;
    private int endColor = -1;
    private int bgColor = -1;

    private VLWidgetHelper() {
    }

    public static VLWidgetHelper getInstance() {
        if (Instance == null) {
            Instance = new VLWidgetHelper();
        }
        return Instance;
    }

    void scheduleUpdate(Context context, int appWidgetId) {
        stopScheduledUpdate(context, appWidgetId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent refreshIntent = getRefreshIntent(context, appWidgetId);
        // RTC alarms do not wake the device; the first refresh is due now, and the system may
        // shift later ones to batch them.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), UPDATE_INTERVAL, refreshIntent);
    }

    void stopScheduledUpdate(Context context, int appWidgetId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getRefreshIntent(context, appWidgetId));
    }

    PendingIntent getRefreshIntent(Context context, int appWidgetId) {
        Intent refreshIntent = new Intent(context, VLAppWidgetProvider.class);
        refreshIntent.setAction(VLAppWidgetProvider.REFRESH_WIDGET);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id as request code gives each widget its own pending intent, which the alarm
        // and its cancel rely on; FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        return PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    PendingIntent getOpenAppIntent(Context context) {
        Intent openAppIntent = new Intent(context, SplashActivity.class);
        // Request code 0 is shared, so every widget gets the same pending intent that launches
        // SplashActivity.
        return PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels the same alarm as stopScheduledUpdate; the provider calls this when a widget is
     * deleted.
     */
    void clearUpdate(Context context, int appWidgetId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getRefreshIntent(context, appWidgetId));
    }

    Bitmap getProgressBarBitmap(Context context, int elapsed) {
        initPaint(context);

        // The ring's bounds are inset by the 55 px stroke width on each side, so the stroke stays
        // inside the 550 by 550 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float angle = calculateAngle(elapsed);

        canvas.save();

        // Start the arc at the top instead of the right
        canvas.rotate(-90, DEFAULT_WIDTH / 2, DEFAULT_HEIGHT / 2);

        paint.setStrokeWidth(STROKE);
        // Full 360 degree background ring in the solid background color.
        canvas.drawArc(new RectF(STROKE, STROKE, DEFAULT_WIDTH - STROKE, DEFAULT_HEIGHT - STROKE), 0, 360, false, paint);
        if (angle > 0) {
            // The canvas rotation also turns the sweep gradient, so its color change starts at the
            // top like the arc.
            paint.setShader(gradient);
            canvas.drawArc(new RectF(STROKE, STROKE, DEFAULT_WIDTH - STROKE, DEFAULT_HEIGHT - STROKE), START_OFFSET, angle, false, paint);
            // Clearing the shader keeps the background ring of the next bitmap solid.
            paint.setShader(null);
        }
        canvas.restore();
        return bitmap;
    }

    private void initPaint(Context context) {
        if (startColor == -1 || endColor == -1 || bgColor == -1) {
            startColor = ContextCompat.getColor(context, R.color.vline_gradient_lt);
            endColor = ContextCompat.getColor(context, R.color.vline_gradient_dk);
            bgColor = ContextCompat.getColor(context, R.color.black);

            paint = new Paint();
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

            gradient = new SweepGradient(DEFAULT_WIDTH / 2, DEFAULT_HEIGHT / 2, startColor, endColor);
        }
    }

    private float calculateAngle(int elapsed) {
        // Integer arithmetic before the float conversion: elapsed 900 gives 900 * 360 / 3600 = 90.
        float angle = (elapsed * 360) / MAX;
        // Angles above 0 and below 9 become a 1 degree arc; others lose 8 degrees, so 90 draws 82,
        // and 0 gives -8, which skips the filled arc.
        return (angle > 0 && angle < 9) ? 1.0f : angle - 8;
    }

    /**
     * Sends the same REFRESH_WIDGET broadcast as the alarm, once for each placed widget of this
     * provider.
     */
    public void sendRefreshWidgetBroadcast(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, VLAppWidgetProvider.class);
        int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

        for (int appWidgetId: widgetIds) {
            Intent broadcastIntent = new Intent(context, VLAppWidgetProvider.class);
            broadcastIntent.setAction(VLAppWidgetProvider.REFRESH_WIDGET);
            broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            context.sendBroadcast(broadcastIntent);
        }
    }
}
