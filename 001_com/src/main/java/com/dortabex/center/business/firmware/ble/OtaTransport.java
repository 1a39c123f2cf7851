package com.dortabex.center.business.firmware.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Sends a firmware image to a device over BLE OTA.
 */
public interface OtaTransport {

    void setDevice(BluetoothDevice device, String address);

    void setFirmware(byte[] firmware);

    void setListener(OtaCallback listener);

    void start();
}
