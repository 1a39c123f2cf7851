package com.dortabex.center.ui.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dortabex.center.R;

/**
 * Before Android 8 InjectService runs in the foreground under notification 110. This service takes
 * the same id in the foreground and leaves it again, which removes the notification while
 * InjectService stays a foreground service.
 */
public class CancelNoticeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.logo_icon)
                .build();
        startForeground(110, notification);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stopForeground(true);
                stopSelf();
            }
        }, 500);
        return START_NOT_STICKY;
    }
}
