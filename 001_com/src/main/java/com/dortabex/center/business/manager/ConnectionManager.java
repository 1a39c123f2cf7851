package com.dortabex.center.business.manager;

import com.dortabex.center.common.bean.CollectItemType;
import com.dortabex.center.bean.FirmwareBean;

import java.util.List;

/**
 * The device page's firmware lookups over FirmwareManager, and the collection page's list and
 * pending-login flag over CollectManager.
 */
public class ConnectionManager {

    /**
     * Set when the collection page asked for a login; the page reloads once it is back.
     */
    public static boolean loginPending;

    private static final ConnectionManager instance = new ConnectionManager();

    public interface FirmwareCallback {
        void onFirmwareLoaded(FirmwareBean firmwareBean);

        void onFirmwareFailed();
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * The firmware type of a device name, "" when it has none.
     */
    public String getFirmwareNum(String deviceName) {
        return FirmwareManager.getInstance().getModelType(deviceName);
    }

    public static FirmwareBean getFirmwareBean(String firmwareNum) {
        return FirmwareManager.getCachedFirmware(firmwareNum);
    }

    public static void loadFirmware(String firmwareNum, boolean force, final FirmwareCallback callback) {
        FirmwareManager.checkFirmwareVersion(firmwareNum, force, new FirmwareManager.FirmwareCallback() {
            @Override
            public void onUpdateAvailable(FirmwareBean newFirmware) {
                callback.onFirmwareLoaded(newFirmware);
            }

            @Override
            public void onNoUpdate() {
                callback.onFirmwareFailed();
            }
        });
    }

    public void setCollections(List<CollectItemType> items) {
        CollectManager.getInstance().replaceItems(items);
    }
}
