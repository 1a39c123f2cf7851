package com.dortabex.center.ui.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.EarpieceEvent;
import com.dortabex.center.utils.LogUtils2;

import java.util.UUID;

/**
 * The GATT link to the earpiece (Q1), which pairs as a HID device: once its HID link is up the app
 * opens GATT to the same address to read its battery and firmware version, through the standard
 * Battery (0x180F) and Device Information (0x180A) services. Changes go out as EarpieceEvent
 * (1 connected, 2 disconnected, 3 battery, 4 firmware version).
 */
public class BleGattManager {
    private static final String TAG = "BleGattManager";
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    private static final BleGattManager instance = new BleGattManager();
    private BluetoothGatt gatt;
    private BluetoothDevice connectedDevice;

    private BleGattManager() {
    }

    public static BleGattManager getInstance() {
        return instance;
    }

    /**
     * The earpiece while its GATT link is up, else null.
     */
    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Opens GATT to the earpiece whose HID link has come up at that address.
     */
    public synchronized void connectGattByHid(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || TextUtils.isEmpty(address)) {
            return;
        }
        if (gatt != null) {
            if (address.equals(gatt.getDevice().getAddress())) {
                return;
            }
            disconnectGatt();
        }
        gatt = adapter.getRemoteDevice(address).connectGatt(ZApplication.getAppContext(), false, callback,
                BluetoothDevice.TRANSPORT_LE);
    }

    public synchronized void disconnectGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (connectedDevice != null) {
            BluetoothDevice device = connectedDevice;
            connectedDevice = null;
            BusProvider.post(new EarpieceEvent(2, device, 0, null));
        }
    }

    /**
     * The earpiece at that address went away.
     */
    public void disconnectDevice(String address) {
        if (gatt != null && gatt.getDevice().getAddress().equals(address)) {
            disconnectGatt();
        }
    }

    /**
     * Asks the earpiece for its battery and firmware version; they arrive as EarpieceEvent 3 and
     * 4.
     */
    public void sendHandshake() {
        read(BATTERY_SERVICE, BATTERY_LEVEL);
    }

    private boolean read(UUID service, UUID characteristic) {
        BluetoothGatt current = gatt;
        if (current == null || connectedDevice == null) {
            return false;
        }
        BluetoothGattService gattService = current.getService(service);
        BluetoothGattCharacteristic gattCharacteristic = gattService == null ? null : gattService.getCharacteristic(characteristic);
        return gattCharacteristic != null && current.readCharacteristic(gattCharacteristic);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils2.logInfo(TAG, "earpiece disconnected, status " + status);
                disconnectGatt();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectedDevice = g.getDevice();
                BusProvider.post(new EarpieceEvent(1, connectedDevice, 0, null));
                sendHandshake();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            if (BATTERY_LEVEL.equals(characteristic.getUuid())) {
                Integer level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                if (level != null) {
                    BusProvider.post(new EarpieceEvent(3, g.getDevice(), level, null));
                }
                read(DEVICE_INFO_SERVICE, FIRMWARE_REVISION);
            } else if (FIRMWARE_REVISION.equals(characteristic.getUuid())) {
                BusProvider.post(new EarpieceEvent(4, g.getDevice(), 0, characteristic.getStringValue(0)));
            }
        }
    };
}
