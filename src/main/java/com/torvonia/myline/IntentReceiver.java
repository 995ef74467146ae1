package com.torvonia.myline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the Urban Airship push intents (DefaultApplication names it with setIntentReceiver). A
 * received push is logged; an opened notification also starts the tabbed MainActivity.
 */
public class IntentReceiver extends BroadcastReceiver {

	private static final String TAG = "IntentReceiver";

	// Urban Airship push actions and the alert extra.
	private static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
	private static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	private static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "Received intent: " + intent);

		if (ACTION_PUSH_RECEIVED.equals(action)) {
			Log.i(TAG, "Received push: " + intent.getStringExtra(EXTRA_ALERT));
		}
		else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
			Log.i(TAG, "User opened push: " + intent.getStringExtra(EXTRA_ALERT));

			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.setClass(context.getApplicationContext(), MainActivity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(launch);
		}
	}
}
