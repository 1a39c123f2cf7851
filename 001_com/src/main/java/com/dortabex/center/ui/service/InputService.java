/*
 * Android service that takes text typed into a notification's inline reply, posts it on the Otto
 * bus as a WifiAdbPinCodeEvent, and removes notification 288 whenever a CancelNotifionEvent
 * arrives. It registers on the bus in onCreate and unregisters in onDestroy, so it handles events
 * only while it is alive.
 */
package com.dortabex.center.ui.service;

import android.app.NotificationManager;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CancelNotifionEvent;
import com.dortabex.center.business.otto.WifiAdbPinCodeEvent;
import com.dortabex.center.utils.LogUtils;

public class InputService extends Service {

    private NotificationManager notificationManager;
    /**
     * cancelNotifion removes only the notification with this id and leaves all others.
     */
    private final int notificationId = 288;

    @Override
    public void onCreate() {
        super.onCreate();
        BusProvider.register(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so it is reached only through start
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which carries no reply to read.
        if (intent == null)
            return START_STICKY;
        // 得到 RemoteInput
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        // Stays null when the intent has no RemoteInput results, so the check below skips posting.
        String message=null;
        // 收到消息的判空操作
        if (remoteInput != null) {
            // 取得 TAG 为 key 的消息
            message = remoteInput.getCharSequence("key_text_reply").toString();
        }
        if (!TextUtils.isEmpty(message)) {
            LogUtils.i("InputService","message : "+message);
            // Only non-empty reply text reaches the bus as a pin code event.
            BusProvider.post(new WifiAdbPinCodeEvent(message));
        }
        return START_STICKY;
    }

    @Subscribe
    public void cancelNotifion(CancelNotifionEvent event) {
        if (event != null) {
            LogUtils.i("InputService", "cancelNotifion");
            notificationManager.cancel(notificationId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }
}
