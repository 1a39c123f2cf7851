package com.dortabex.center.common.connection;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dortabex.center.application.AppState;

/**
 * Tells the app's screens, by a local broadcast, that a controller has connected; the extra
 * {@link #EXTRA_DEVICE_NAME} carries its name.
 */
public final class ConnectionNotifier {

    public static final String ACTION_DEVICE_CONNECTED = "com.dortabex.center.ACTION_DEVICE_CONNECTED";
    public static final String EXTRA_DEVICE_NAME = "device_name";

    private ConnectionNotifier() {
    }

    public static void notifyConnected(Context context) {
        Intent intent = new Intent(ACTION_DEVICE_CONNECTED);
        intent.putExtra(EXTRA_DEVICE_NAME, AppState.userIdText);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
