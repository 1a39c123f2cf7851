package com.dortabex.center.keepalive.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dortabex.center.R;

/**
 * Loops R.raw.silent on a MediaPlayer for as long as the service lives.
 */
public class AlivePlayService extends Service {

    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If create fails and returns null, setLooping throws and is caught here, so player
            // stays null and later calls skip it.
            player = MediaPlayer.create(getApplicationContext(), R.raw.silent);
            player.setLooping(true);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                playSilence();
            }
        }).start();
        // Each start command spawns a new thread to call start; START_STICKY asks the system to
        // recreate the service after it is killed.
        return Service.START_STICKY;
    }

    //开始播放
    private void playSilence() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    //结束播放
    private void stopPlayback() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
