package com.dortabex.center.business.manager;

import com.dortabex.center.bean.FirmwareBean;

/**
 * FirmwareManager's update check under the names the joystick page uses.
 */
public class FirmwareChecker {

    public interface Callback {
        void onNewFirmware(FirmwareBean bean);

        void onNoUpdate();
    }

    public static void checkFirmware(String type, boolean force, final Callback callback) {
        FirmwareManager.checkFirmwareVersion(type, force, new FirmwareManager.FirmwareCallback() {
            @Override
            public void onUpdateAvailable(FirmwareBean newFirmware) {
                callback.onNewFirmware(newFirmware);
            }

            @Override
            public void onNoUpdate() {
                callback.onNoUpdate();
            }
        });
    }
}
