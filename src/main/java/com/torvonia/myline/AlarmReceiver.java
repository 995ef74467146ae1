package com.torvonia.myline;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 * Fires for each reminder that AlarmsKeeper schedules, weekly or once, and shows it as a
 * notification. The "alarm_message" extra holds the reminder text, for example
 * "Ballarat to Melbourne, Southern Cross  leaving at: ..."; "title" carries the same text.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "departure_reminders";

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("alarm_message");
		if (message == null) message = intent.getStringExtra("title");
		if (message == null) message = "";

		Log.i("AlarmReceiver", "reminder: " + message);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) return;

		// Channels exist from API 26; creating an existing one again changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					"Departure reminders", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("Reminders set for your departures");
			manager.createNotificationChannel(channel);
		}

		// Tapping the reminder opens the tabbed screens.
		Intent open = new Intent(context, MainActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.mipmap.ic_vline_v)
				.setContentTitle("Departure reminder")
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setTicker(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis());

		// One notification per reminder text, so two reminders firing together both show.
		manager.notify(message.hashCode(), builder.build());
	}
}
