/*
 * Holds a broadcast receiver that maps screen-on, screen-off and user-present (unlock) broadcasts
 * to the matching ScreenStateListener callback of its owner. The receiver reaches the listener
 * through its owner field, so owner must be set before a broadcast arrives. A null listener makes
 * it drop every broadcast, and other actions are ignored. unregister only acts once context has
 * been set.
 */
package com.dortabex.center.keepalive.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *
 * 功能描述：锁屏、解锁广播相关
 *
 *
 */
public class ScreenReceiverUtils {
    private Context context;
    private ScreenBroadcastReceiver screenReceiver;
    private ScreenStateListener listener;


    /**
     *
     * 功能描述：注销锁屏监听广播
     *
     */
    public void unregister() {
        if (context == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException when screenReceiver is not currently
        // registered with this context, so call this at most once per registration.
        context.unregisterReceiver(screenReceiver);
    }

    public class ScreenBroadcastReceiver extends BroadcastReceiver {

        ScreenReceiverUtils owner;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (owner.listener == null) {
                return;// 可能没有注册的情况
            }

            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                owner.listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                owner.listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                owner.listener.onUserPresent();
            }
        }

    }

    /**
     * 
     * 功能描述：锁屏、解锁接口
     *
     */
    public interface ScreenStateListener {
        /**
         *
         * 功能描述：屏幕唤醒
         *
         */
        public void onScreenOn();

        /**
         *
         * 功能描述：屏幕锁屏
         *
         */
        public void onScreenOff();

        /*****
         *
         *
         * 功能描述：屏幕解锁
         *
         */
        public void onUserPresent();
    }
}
