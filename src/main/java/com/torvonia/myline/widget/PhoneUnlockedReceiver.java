package com.torvonia.myline.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Refreshes every home-screen widget when the phone is unlocked or a network connection comes
 * up. Losing the connection refreshes nothing.
 */
public class PhoneUnlockedReceiver extends BroadcastReceiver {

    public PhoneUnlockedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            return;
        }
        VLWidgetHelper.getInstance().sendRefreshWidgetBroadcast(context);
    }
}
