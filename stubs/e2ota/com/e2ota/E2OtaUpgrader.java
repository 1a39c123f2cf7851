// A plain stand-in for the E2OTA (CH583) BLE upgrade SDK: the device-bound upgrade is not rebuilt, so every upgrade reports failure.
package com.e2ota;

import android.app.Application;

import java.io.File;

public class E2OtaUpgrader {

    public static final int ERROR_NOT_AVAILABLE = -1;
    private static final String NOT_AVAILABLE = "E2 OTA is not available";

    /** onPrepare and onCancel are optional. */
    public interface UpgradeCallback {
        default void onPrepare() {
        }

        void onProgress(int total, int current);

        void onSuccess();

        void onFailure(String message, int errorCode);

        default void onCancel() {
        }
    }

    public interface UpgradeListener {
        void onStart();

        void onProgress(int progress, int max);

        void onSuccess();

        void onFailure(String message, int errorCode);
    }

    /** stateKey: the preference key the SDK keeps its upgrade state under. */
    public void init(Application application, String stateKey) {
    }

    public void upgrade(String macAddress, File firmware, UpgradeCallback callback) {
        callback.onFailure(NOT_AVAILABLE, ERROR_NOT_AVAILABLE);
    }

    public void startUpgrade(String macAddress, File firmware, UpgradeCallback callback) {
        callback.onFailure(NOT_AVAILABLE, ERROR_NOT_AVAILABLE);
    }

    public void startUpgrade(String macAddress, File firmware, UpgradeListener listener) {
        listener.onFailure(NOT_AVAILABLE, ERROR_NOT_AVAILABLE);
    }
}
