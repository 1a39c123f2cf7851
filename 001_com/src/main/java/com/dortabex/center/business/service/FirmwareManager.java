package com.dortabex.center.business.service;

import com.dortabex.center.bean.FirmwareBean;

/**
 * business.manager.FirmwareManager's update check under the names DeviceView uses.
 */
public class FirmwareManager {

    public interface FirmwareCallback {
        void onNewVersion(FirmwareBean response);

        void onLatest();
    }

    public static void checkUpdate(String type, boolean force, final FirmwareCallback callback) {
        com.dortabex.center.business.manager.FirmwareManager.checkFirmwareVersion(type, force,
                new com.dortabex.center.business.manager.FirmwareManager.FirmwareCallback() {
                    @Override
                    public void onUpdateAvailable(FirmwareBean newFirmware) {
                        callback.onNewVersion(newFirmware);
                    }

                    @Override
                    public void onNoUpdate() {
                        callback.onLatest();
                    }
                });
    }
}
