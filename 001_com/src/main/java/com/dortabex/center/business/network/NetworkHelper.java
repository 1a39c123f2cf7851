/*
 * Works out the device's current connection as a NetworkState. detectNetworkState picks a network
 * and classifies it as WIFI, 2G, 2G over a WAP proxy, 3G or UNAVAILABLE, then tags the result with
 * an extra label and the carrier name. Both public methods rerun detection on every call, using
 * the application context, and store the result in the static currentState before returning it or
 * testing it against UNAVAILABLE.
 */
package com.dortabex.center.business.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dortabex.center.application.ZApplication;

public class NetworkHelper {

    private static NetworkState currentState;
    private static Boolean enabled = true;

    public static NetworkState getCurrentState() {
        currentState = detectNetworkState(ZApplication.getContext());
        return currentState;
    }

    public static boolean isNetworkAvailable() {
        currentState = detectNetworkState(ZApplication.getContext());
        return currentState != NetworkState.UNAVAILABLE;
    }

    private static NetworkState detectNetworkState(Context context) {
        NetworkState networkState = null;
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = conMgr.getActiveNetworkInfo();
            // When no network is active, an available wifi network is preferred over an available
            // mobile one; either still has to pass the connected-or-roaming check below.
            if (networkInfo == null) {
                NetworkInfo wifiNetWorkInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetWorkInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiNetWorkInfo != null && wifiNetWorkInfo.isAvailable()) {
                    networkInfo = wifiNetWorkInfo;
                } else if (mobileNetWorkInfo != null && mobileNetWorkInfo.isAvailable()) {
                    networkInfo = mobileNetWorkInfo;
                }
            }
            if (networkInfo != null && (networkInfo.isConnectedOrConnecting() || networkInfo.isRoaming())) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkState = NetworkState.WIFI;

                }
                // For example, LTE or HSPA subtypes fall outside the 2G test and become NET_3G.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile subtypes numbered up to NETWORK_TYPE_CDMA except UMTS, plus 1xRTT and
                    // iDEN, count as 2G. Any other subtype is reported as 3G.
                    if ((networkInfo.getSubtype() <= TelephonyManager.NETWORK_TYPE_CDMA && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_UMTS) || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN)
                        if (isWapProxy(networkInfo.getExtraInfo()))
                            networkState = NetworkState.NET_2G_WAP;
                        else
                            networkState = NetworkState.NET_2G;
                    else
                        networkState = NetworkState.NET_3G;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when detection threw: the exception is printed and, if no state was set,
        // UNAVAILABLE is returned.
        if (networkState == null)
            networkState = NetworkState.UNAVAILABLE;
        if (networkState == NetworkState.WIFI) {
            networkState.setExtra("wifi");
        } else if (networkInfo != null) {
            networkState.setExtra(getNetworkExtra(networkInfo));
        }
        //获取运营商名称
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = tm.getNetworkOperatorName();
        // A null or empty operator name is stored as unknown.
        if (null == carrierName || carrierName.length() == 0) {
            networkState.setOperator("unknown");
        } else {
            networkState.setOperator(carrierName);
        }
        return networkState;
    }

    private static String getNetworkExtra(NetworkInfo networkInfo) {
        String extra = networkInfo.getExtraInfo();
        if (extra == null) {
            extra = networkInfo.getSubtypeName();
        }
        return extra;
    }

    private static boolean isWapProxy(final String proxyHost) {
        // Case-sensitive substring match: extra info containing wap counts, extra info containing
        // only WAP does not, and null gives false.
        if (proxyHost != null && proxyHost.contains("wap")) {
            return true;
        }
        return false;
    }

}
