/*
 * Reads the EXTRA_NETWORK_INFO extra of connectivity broadcasts. A connected and available Wi-Fi
 * network posts NetworkStatusChangeWifiEvent(0), and a connected and available mobile network
 * posts NetworkStatusChangeEvent(0). Other connected types produce neither an event nor a log, and
 * every other state is only logged as disconnected.
 */
package com.dortabex.center.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.NetworkStatusChangeEvent;
import com.dortabex.center.business.otto.NetworkStatusChangeWifiEvent;
import com.dortabex.center.utils.LogUtils2;

/**
 * 网络状态监听器
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (info != null) {
                // Both CONNECTED and isAvailable are required; any other state, including
                // CONNECTING, falls to the disconnected log.
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType() ==  ConnectivityManager.TYPE_WIFI
                            || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        LogUtils2.logDebug("NetworkReceiver", networkTypeName(info.getType()) + " -- 已连接");
                        // Exactly one of the two events fires, because the outer check already
                        // limits the type to Wi-Fi or mobile.
                        if(info.getType() == ConnectivityManager.TYPE_WIFI) {
                            BusProvider.post(new NetworkStatusChangeWifiEvent(0));
                        }
                        if(info.getType() != ConnectivityManager.TYPE_WIFI) {
                            BusProvider.post(new NetworkStatusChangeEvent(0));
                        }
                    }
                } else {
                    LogUtils2.logDebug("NetworkReceiver", networkTypeName(info.getType()) + " -- 已断开");
                }
            }
        }
    }

    /****
     *
     * 功能描述: 返回当前网络名称
     *
     */
    private String networkTypeName(int inType) {
        // 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. Any other type yields an
        // empty label, so its log line begins with the separator.
        String strTypeName = "";
        if(inType == 0) {
            strTypeName = "3-4G网络数据";
        } else if (inType == 1) {
            strTypeName = "WIFI网络";
        }
        return strTypeName;
    }
}
