package com.dortabex.center.utils;

import android.app.Activity;
import android.content.Context;

import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.RefreshDeviceViewUIEvent;
import com.dortabex.center.ui.inject.SocketClient;

/**
 * SystemUtils' helpers under the names the tutorial, video and dialog pages use; isEnabled tells
 * whether the inject service runs.
 */
public class AccessUtils {

    public static String formatNumber(String count) {
        return SystemUtils.formatCount(count);
    }

    public static void openBrowser(String url) {
        SystemUtils.openUrl(url);
    }

    public static void openQQ() {
        SystemUtils.openQqChat();
    }

    public static void openQqChat() {
        SystemUtils.openQqChat();
    }

    public static boolean hasLocationPermission(Context context) {
        return SystemUtils.isLocationEnabled(context);
    }

    public static void requestLocationPermission(Activity activity, int requestCode) {
        SystemUtils.openLocationSettings(activity, requestCode);
    }

    public static boolean isEnabled() {
        return SocketClient.isConnect;
    }

    /**
     * Asks the device views to redraw their state.
     */
    public static void refreshState() {
        BusProvider.post(new RefreshDeviceViewUIEvent());
    }
}
