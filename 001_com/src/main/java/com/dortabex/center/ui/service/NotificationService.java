/*
 * A started, unbound service that keeps the system NotificationManager and, through an Otto
 * subscription, cancels the notification with id 0x120 when a CancelNotifionEvent arrives; its
 * start command only logs one specific action.
 */
package com.dortabex.center.ui.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dortabex.center.business.otto.CancelNotifionEvent;

import com.dortabex.center.utils.Logger;

import com.squareup.otto.Subscribe;

public class NotificationService extends Service {

    //获取系统的通知管理器
    private NotificationManager notificationManager;
    /**
     * Fixed id of the notification this service cancels.
     */
    private final int notificationId = 0x120;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe
    public void cancelNotifion(CancelNotifionEvent event) {
        if (event != null) {
            Logger.log("NotificationService", "cancelNotifion");
            notificationManager.cancel(notificationId);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //得到系统的通知管理器
        context = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "com.android.sample.notificationdemo.ACTION_SEND_PROGRESS_NOTIFICATION":
                        Logger.log("NotificationService", "button-click");
                        break;
                }
            }
        }
        // START_STICKY asks the system to recreate the service after a kill and call this again
        // with a null intent, which the null check skips.
        return START_STICKY;
    }
}
