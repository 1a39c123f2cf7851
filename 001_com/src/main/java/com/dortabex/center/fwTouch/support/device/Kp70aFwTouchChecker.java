/*
 * A checker that matches when the current device matches "KP70A" and
 * BluetoothDeviceUtils.isKP70A1() is false, with firmware threshold "1.2.3".
 */
package com.dortabex.center.fwTouch.support.device;

import com.dortabex.center.device.DeviceNameMatcher;
import com.dortabex.center.fwTouch.support.BaseFwTouchChecker;
import com.dortabex.center.utils.BluetoothDeviceUtils;

public class Kp70aFwTouchChecker extends BaseFwTouchChecker {

    public boolean isKp70a() {
        return DeviceNameMatcher.matchesCurrentDevice("KP70A");
    }

    @Override
    protected boolean isDeviceMatched() {
        return isKp70a() && !BluetoothDeviceUtils.isKP70A1();
    }

    @Override
    protected String getFwVersion() {
        // Compared segment by segment, so a device version of 1.2.3 or 1.10 passes and 1.2.2
        // fails.
        return "1.2.3";
    }
}
