package com.dortabex.center.utils.adb;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.wifiadb.WifiAdbFacade;
import com.dortabex.center.iwifiadbtest.AdbConfig;

/**
 * Connects the phone's own adbd over wireless debugging, through WifiAdbFacade, once the native
 * ADB client is up; a phone paired before connects again without a pairing code.
 */
public class AdbConnection {

    public static void connectDelayed(long delayMillis) {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdbConfig.wifiAdbReady) {
                    WifiAdbFacade.getInstance(ZApplication.getAppContext()).tryActivate();
                }
            }
        }, delayMillis);
    }
}
