/*
 * Base class for per-device support checks. isSupported tests only the device match. checkSupport
 * also needs one of two things: the connected device name must compare as a version at or above
 * getFwVersion(), or the user token must carry "21" as its third colon-separated field. Subclasses
 * supply both abstract hooks.
 */
package com.dortabex.center.fwTouch.support;

import android.text.TextUtils;

import com.dortabex.center.application.AppState;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.fwTouch.util.VersionComparator;
import com.dortabex.center.utils.LogUtils2;

public abstract class BaseFwTouchChecker {
    public boolean isSupported() {
        return isDeviceMatched();
    }

    protected boolean checkSupport() {
        String firmwareInfo = FwTouchBleManager.getInstance().getDeviceName();
        //固件版本比较
        boolean isMatchedWithFW = VersionComparator.compareVersion(firmwareInfo, getFwVersion()) >= 0;
        LogUtils2.logDebug("isKunPengSupportFwTouch: " + isMatchedWithFW + "   " + VersionComparator.compareVersion(firmwareInfo, getFwVersion()));
        return isDeviceMatched() && (isMatchedWithFW || hasSupportTag(AppState.userToken));
    }

    protected boolean hasSupportTag(String token) {
        if (!TextUtils.isEmpty(token) && token.contains(":")) {
            String[] split = token.split(":");
            // "a:b:21:c" gives split[2] = "21", so the result is true. "a:b" has only two parts,
            // so the result is false.
            if (split != null && split.length > 2 && "21".equals(split[2])) {
                return true;
            }
        }
        return false;
    }

    protected abstract boolean isDeviceMatched();

    protected abstract String getFwVersion();
}
