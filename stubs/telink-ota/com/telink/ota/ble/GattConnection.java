// A plain stand-in for the Telink BLE OTA SDK: the device-bound OTA link is not rebuilt, so it finds no OTA service and no update runs.
package com.telink.ota.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.telink.ota.fundation.OtaSetting;
import com.telink.ota.fundation.StatusCode;

import java.util.Collections;
import java.util.List;

public class GattConnection {

    public interface ConnectionCallback {
        void onConnectionStateChange(GattConnection connection, int state);

        void onOtaStatusChanged(GattConnection connection, StatusCode statusCode);

        void onOtaProgressUpdate(int progress);
    }

    private ConnectionCallback callback;

    public GattConnection(Context context) {
    }

    public void setConnectionCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    /** Reports at once that the device's OTA service is not found. */
    public void connect(BluetoothDevice device) {
        if (callback != null) {
            callback.onOtaStatusChanged(this, StatusCode.FAIL_SERVICE_NOT_FOUND);
        }
    }

    public List<BluetoothGattService> getServices() {
        return Collections.emptyList();
    }

    public void startOta(OtaSetting setting) {
        if (callback != null) {
            callback.onOtaStatusChanged(this, StatusCode.FAIL_SERVICE_NOT_FOUND);
        }
    }
}
