package com.dortabex.center.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.gatt.GattPrefs;
import com.dortabex.center.ui.gatt.GattUuids;
import com.dortabex.center.utils.LogUtils2;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The BLE link used for the firmware update of bootloader pads (FirmwareUpdateActivity): it
 * connects to one device, reports the link and the discovered services as broadcasts
 * ("com.example.bluetooth.le.ACTION_GATT_*"), writes the bootloader commands that CommandSender
 * frames, and turns the bootloader's answers into ACTION_OTA_STATUS broadcasts whose extras the
 * activity reads according to its PREF_BOOTLOADER_STATE.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    private static final String ACTION_PREFIX = "com.example.bluetooth.le.";
    private static final String EXTRA_PREFIX = "com.cypress.cysmart.backgroundservices.";
    private static final String CHANNEL_ID = "ble_firmware";

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public static BluetoothAdapter bluetoothAdapter;
    public static BluetoothGatt bluetoothGatt;
    private static String deviceAddress = "";
    private static String deviceName = "";
    private static int connectionState = STATE_DISCONNECTED;

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            bluetoothAdapter = manager.getAdapter();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.logo_icon)
                    .build();
            startForeground(2, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        disconnect();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        super.onDestroy();
    }

    private static Context context() {
        return ZApplication.getAppContext();
    }

    private static void broadcast(String action) {
        context().sendBroadcast(new Intent(ACTION_PREFIX + action));
    }

    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                broadcast("ACTION_GATT_CONNECTED");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
                broadcast("ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            broadcast(status == BluetoothGatt.GATT_SUCCESS ? "ACTION_GATT_SERVICES_DISCOVERED"
                    : "ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onBootloaderResponse(characteristic.getValue());
        }
    };

    /**
     * A bootloader answer is framed 0x01, status, length (2 bytes, low first), data, checksum
     * (2 bytes), 0x17. What the data holds depends on the command the activity sent last, which it
     * keeps as PREF_BOOTLOADER_STATE (the command code in decimal).
     */
    static void onBootloaderResponse(byte[] response) {
        if (response == null || response.length < 7 || response[0] != 0x01) {
            return;
        }
        int status = response[1] & 0xff;
        int length = (response[2] & 0xff) | ((response[3] & 0xff) << 8);
        byte[] data = new byte[Math.max(0, Math.min(length, response.length - 7))];
        System.arraycopy(response, 4, data, 0, data.length);
        Intent intent = new Intent(ACTION_PREFIX + "ACTION_OTA_STATUS");
        if (status != 0) {
            intent.putExtra(EXTRA_PREFIX + "EXTRA_ERROR_OTA", hex(status));
        }
        String state = GattPrefs.getString(context(), "PREF_BOOTLOADER_STATE");
        switch (state) {
            case "56": // enter bootloader: silicon id (4 bytes), silicon revision (1 byte)
                if (data.length >= 5) {
                    StringBuilder id = new StringBuilder();
                    for (int i = 0; i < 4; i++) {
                        id.append(hex(data[i] & 0xff));
                    }
                    intent.putExtra(EXTRA_PREFIX + "EXTRA_SILICON_ID", id.toString());
                    intent.putExtra(EXTRA_PREFIX + "EXTRA_SILICON_REV", hex(data[4] & 0xff));
                }
                break;
            case "50": // flash size: first and last row of the array
                if (data.length >= 4) {
                    intent.putExtra(EXTRA_PREFIX + "EXTRA_START_ROW", String.valueOf((data[0] & 0xff) | ((data[1] & 0xff) << 8)));
                    intent.putExtra(EXTRA_PREFIX + "EXTRA_END_ROW", String.valueOf((data[2] & 0xff) | ((data[3] & 0xff) << 8)));
                }
                break;
            case "55":
                intent.putExtra(EXTRA_PREFIX + "EXTRA_SEND_DATA_ROW_STATUS", hex(status));
                break;
            case "57":
                intent.putExtra(EXTRA_PREFIX + "EXTRA_PROGRAM_ROW_STATUS", hex(status));
                break;
            case "58": // verify row: the row's checksum
                intent.putExtra(EXTRA_PREFIX + "EXTRA_VERIFY_ROW_STATUS", hex(status));
                if (data.length >= 1) {
                    intent.putExtra(EXTRA_PREFIX + "EXTRA_VERIFY_ROW_CHECKSUM", hex(data[0] & 0xff));
                }
                break;
            case "49": // verify application checksum: 1 when valid
                if (data.length >= 1) {
                    intent.putExtra(EXTRA_PREFIX + "EXTRA_VERIFY_CHECKSUM_STATUS", hex(data[0] & 0xff));
                }
                break;
            case "59":
                intent.putExtra(EXTRA_PREFIX + "EXTRA_VERIFY_EXIT_BOOTLOADER", hex(status));
                break;
            default:
                break;
        }
        context().sendBroadcast(intent);
    }

    private static String hex(int value) {
        return String.format("%02x", value);
    }

    /**
     * Connects to the device, replacing an earlier connection to another one.
     */
    public static boolean connect(String address, String name) {
        if (bluetoothAdapter == null || address == null) {
            LogUtils2.logWarn(TAG, "connect without adapter or address");
            return false;
        }
        if (bluetoothGatt != null && address.equals(deviceAddress)) {
            connectionState = STATE_CONNECTING;
            return bluetoothGatt.connect();
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        deviceAddress = address;
        deviceName = name;
        connectionState = STATE_CONNECTING;
        bluetoothGatt = device.connectGatt(context(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        return bluetoothGatt != null;
    }

    public static void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public static int getConnectionState() {
        return connectionState;
    }

    public static String getDeviceAddress() {
        return deviceAddress;
    }

    public static boolean isBonded() {
        if (bluetoothAdapter == null || deviceAddress.isEmpty()) {
            return false;
        }
        return bluetoothAdapter.getRemoteDevice(deviceAddress).getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public static List<BluetoothGattService> getSupportedGattServices() {
        return bluetoothGatt == null ? Collections.<BluetoothGattService>emptyList() : bluetoothGatt.getServices();
    }

    public static void requestMtu(int mtu) {
        if (bluetoothGatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bluetoothGatt.requestMtu(mtu);
        }
    }

    /**
     * Turns the characteristic's notifications on or off, on the phone and in the device's client
     * configuration descriptor.
     */
    public static void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null || characteristic == null) {
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CONFIG_UUID));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public static void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        writeCharacteristicWithFlag(characteristic, data, false);
    }

    /**
     * With noResponse the write is not acknowledged by the device (the last bootloader command
     * resets it).
     */
    public static void writeCharacteristicWithFlag(BluetoothGattCharacteristic characteristic, byte[] data, boolean noResponse) {
        if (bluetoothGatt == null || characteristic == null) {
            LogUtils2.logWarn(TAG, "write without connection");
            return;
        }
        characteristic.setWriteType(noResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(data);
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Clears Android's cached services of the device (hidden BluetoothGatt.refresh()).
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            return (Boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            LogUtils2.logError(TAG, "refreshDeviceCache " + e);
            return false;
        }
    }

    /**
     * Lets go of a link that has ended: its cached services are dropped and it is disconnected;
     * the caller closes it.
     */
    public static void releaseGatt(BluetoothGatt gatt) {
        if (gatt != null) {
            refreshDeviceCache(gatt);
            gatt.disconnect();
        }
    }
}
