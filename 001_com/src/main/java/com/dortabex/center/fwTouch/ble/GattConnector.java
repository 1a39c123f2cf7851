/*
 * Base BLE client that drives a staged, timer-paced connection and hands results to subclass
 * hooks. connect closes the old link, then opens a new GATT client 200 ms later. After the link
 * comes up, services are discovered 1000 ms later. Characteristics are then picked by UUID
 * substrings, and notifications are enabled 500 ms after that. A device report follows 200 ms
 * after the descriptor write. onConnected fires once per connection, from the first report that
 * finds a write characteristic. Notifications and successful reads are passed to onDataReceived
 * off the callback thread. A disconnect clears the characteristics, calls onDisconnected and
 * closes the client.
 */
package com.dortabex.center.fwTouch.ble;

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
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.gatt.GattUuids;
import com.dortabex.center.ui.service.BluetoothLeService;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;
import java.util.UUID;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class GattConnector extends BluetoothGattCallback {
    /**
     * Set by findCharacteristics and cleared on disconnect. Every incoming value, whether from a
     * notification or a read, is taken from this characteristic.
     */
    protected BluetoothGattCharacteristic notifyCharacteristic;
    protected BluetoothGattCharacteristic writeCharacteristic;
    protected BluetoothGatt gatt;
    /**
     * True from STATE_CONNECTED until STATE_DISCONNECTED. disconnect() uses it to decide whether
     * to close the client itself.
     */
    protected boolean connected;
    /**
     * Makes reportDevice call onConnected only once per connection. It is reset when the link
     * drops.
     */
    private boolean addressReported;
    /**
     * Controls only whether disconnect() removes the bond. The connectGatt flag comes from
     * isAutoConnect().
     */
    private boolean autoConnect = true;

    protected BluetoothAdapter bluetoothAdapter;
    protected String deviceAddress;

    protected GattConnector() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) ZApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Does nothing when no adapter was obtained. Otherwise it tears down any current client first,
     * and the new connection starts 200 ms later on the application's delayed runner.
     */
    protected void connect(final String address) {
        if (!isAdapterAvailable()) {
            return;
        }
        disconnect();

        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                connectDevice(address);
            }
        }, 200);


    }

    private boolean isAdapterAvailable() {
        if (bluetoothAdapter == null) {
            LogUtils2.logDebug("GattConnector", "Unable to obtain a BluetoothAdapter.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Needs both an adapter and a client, and returns quietly otherwise. Any exception thrown by
     * the steps below is caught and printed.
     */
    protected void disconnect() {
        try {
            if (bluetoothAdapter == null || gatt == null) {
                LogUtils2.logInfo("GattConnector", "BluetoothAdapter not initialized");
                return;
            }
            BluetoothDevice device = gatt.getDevice();
            // The bond is removed only when the autoConnect flag is set and the device is still
            // connected.
            if (device != null && autoConnect) {
                if (device.isConnected()) {
                    device.removeBond();
                }
            }
            if (device.isConnected()) {
                gatt.disconnect();
            }
            // A client still connecting, or dropped, is closed before connect replaces it.
            if (!connected) {
                gatt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces gatt with a new client whose callbacks come back to this object. It returns false
     * without connecting when the adapter or address is missing or no device is found.
     */
    private boolean connectDevice(String address) {
        if (bluetoothAdapter == null || address == null) {
            LogUtils2.logError("GattConnector", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtils2.logError("GattConnector", "Device not found.  Unable to connect.");
            return false;
        }

        // Android O and later request the LE transport with the 1M PHY mask, M through N request
        // the LE transport, and older releases use the basic call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // connectGatt receives the negation of isAutoConnect(), so a true result there asks
            // for a direct connection.
            gatt = device.connectGatt(ZApplication.getAppContext(), !isAutoConnect(), GattConnector.this, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(ZApplication.getAppContext(), !isAutoConnect(), GattConnector.this, BluetoothDevice.TRANSPORT_LE);

        } else {
            gatt = device.connectGatt(ZApplication.getAppContext(), !isAutoConnect(), GattConnector.this);
        }
        LogUtils2.logWarn("GattConnector", "Trying to create a new connection." + gatt);
        return true;
    }

    public boolean isAutoConnect() {
        LogUtils2.logDebug("isAutoConnect " + android.os.Build.MODEL);
        // True only for the two KP20E device variants, and only when hasNoModel also holds.
        return (BluetoothDeviceUtils.isKP20EW() || BluetoothDeviceUtils.isKP20EB()) && hasNoModel();
    }

    public boolean hasNoModel() {
        return "".equals(android.os.Build.MODEL);
    }

    /**
     * Service discovery is not started at once but scheduled by discoverServices.
     */
    private void onGattConnected() {
        LogUtils2.logInfo("GattConnector", "Connected to GATT server.");
        connected = true;
        discoverServices();

    }

    private void discoverServices() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                // gatt is read when the delay ends, so discovery runs on whichever client is
                // current at that moment.
                if (gatt != null) {
                    gatt.discoverServices();
                }
            }
        }, 1000);
    }

    /**
     * The characteristics are cleared before onDisconnected so the subclass sees no usable write
     * target. The device comes from the current field, while the client passed in is the one
     * released and closed.
     */
    private void onGattDisconnected(BluetoothGatt gatt) {
        LogUtils2.logInfo("GattConnector", "Disconnected from GATT server.");
        writeCharacteristic = null;
        notifyCharacteristic = null;
        connected = false;
        BluetoothDevice device = this.gatt.getDevice();
        if (device != null) {
            onDisconnected(device.getAddress(), device.getName());
        }

        BluetoothLeService.releaseGatt(gatt);


        gatt.close();
        // Cleared so the next connection's first report calls onConnected again.
        addressReported = false;

    }

    protected void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Exceptions from the connect and disconnect handling are printed and swallowed, so
        // onConnectionChanged below still runs for every state change.
        try {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                onGattConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onGattDisconnected(gatt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onConnectionChanged(gatt.getDevice(), newState);

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        LogUtils2.logDebug("GattConnector", "onServicesDiscovered received: " + status);

        // A failed discovery leaves the characteristics unset, so reportDevice never fires
        // onConnected for this connection.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            findCharacteristics();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // A notification can be the first event after the write characteristic is found, so it
        // also tries the one-time device report.
        reportDevice();
        dispatchValue(notifyCharacteristic);

        LogUtils2.logDebug("GattConnector", "onCharacteristicChanged received XX");
    }


    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Every write completion is handed to the subclass with its status, successful or not.
        onCharacteristicWritten(gatt, characteristic, status);
    }

    protected abstract void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);


    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        super.onConnectionUpdated(gatt, interval, latency, timeout, status);
        LogUtils2.logDebugChecked("GattConnector", "onConnectionUpdated." + status + " " + latency + " " + timeout + " " + interval);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        LogUtils2.logInfo("GattConnector", "onCharacteristicRead.");
        // Only a successful read triggers the report and dispatch, and the value is again taken
        // from notifyCharacteristic.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            reportDevice();
            dispatchValue(notifyCharacteristic);
        }
    }

    /** Once the pad's characteristics are found: onConnected's command queue writes to them. */
    private void reportDevice() {
        // The report waits for the write characteristic, because the subclass builds its command
        // queue around it. addressReported is set even when the device is null, so that report is
        // not retried.
        if (!addressReported && writeCharacteristic != null) {
            BluetoothDevice device = this.gatt.getDevice();
            if (device != null) {
                deviceAddress = device.getAddress();
                onConnected(device.getAddress(), device.getName());

            }
            addressReported = true;
        }
    }

    /**
     * Characteristics are matched by substring of their UUID string. If several match, the last
     * one wins, and every match for the notify marker schedules its own notification setup.
     */
    private void findCharacteristics() {
        BluetoothGattService gattService = findService();
        if (gattService != null) {
            List<BluetoothGattCharacteristic> characteristicList = gattService.getCharacteristics();
            if (characteristicList != null) {
                for (BluetoothGattCharacteristic characteristic : characteristicList) {
                    if (characteristic.getUuid().toString().contains("7312")) {
                        writeCharacteristic = characteristic;
                    }
                    if (characteristic.getUuid().toString().contains("7313")) {
                        notifyCharacteristic = characteristic;
                        enableNotifications();
                    }
                }

            }
        }


    }

    /**
     * Runs 500 ms later, and quits if the client or notify characteristic has gone. It stops
     * without a device report if the client config descriptor is missing.
     */
    private void enableNotifications() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == null || notifyCharacteristic == null)
                    return;

                gatt.setCharacteristicNotification(notifyCharacteristic, true);

                BluetoothGattDescriptor cccd = notifyCharacteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CONFIG_UUID));
                if (cccd == null) return;

                final BluetoothGattDescriptor _cccd = cccd;
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                boolean allEnableSuccess = gatt.writeDescriptor(cccd);
                LogUtils2.logDebug("GattConnector", "readGattCharacteristic7313---" + allEnableSuccess);
                // A successful descriptor write schedules the device report at once. A failed one
                // is retried once after 2000 ms, and the report is scheduled whatever that retry
                // returns.
                if (allEnableSuccess) {
                    scheduleDeviceReport();
                } else {
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils2.logDebug("GattConnector", "readGattCharacteristic7313---" + gatt.writeDescriptor(_cccd));
                            scheduleDeviceReport();
                        }

                    }, 2000);
                }
            }
        }, 500);


    }


    /**
     * The last service whose UUID string contains the marker is returned, or null when there are
     * no services or none match.
     */
    private BluetoothGattService findService() {
        BluetoothGattService gattService = null;
        List<BluetoothGattService> serviceList = getServices();
        if (serviceList != null) {
            for (BluetoothGattService service : serviceList) {
                if (service.getUuid().toString().contains("7310")) {
                    gattService = service;
                }
            }
        }
        return gattService;
    }


    private List<BluetoothGattService> getServices() {
        if (gatt == null) return null;
        return gatt.getServices();
    }

    /**
     * Gives the descriptor write 200 ms before trying the one-time report that calls onConnected.
     */
    public void scheduleDeviceReport() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                reportDevice();
            }
        }, 200);

    }


    private void dispatchValue(final BluetoothGattCharacteristic characteristic) {
        // The value as it arrived: the characteristic takes the next notification's.
        final byte[] data = characteristic.getValue();
        // onDataReceived runs on the application's low-priority runner rather than the binder
        // callback thread, and empty or null values never reach it.
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                if (data != null && data.length > 0)
                    onDataReceived(gatt.getDevice(), data);

            }
        });
    }


    protected String toHex(byte[] data) {
        final StringBuilder stringBuilder = new StringBuilder(data.length);
        for (byte byteChar : data)
            stringBuilder.append(String.format("", byteChar));
        return stringBuilder.toString();
    }

    /**
     * Default does nothing. Subclasses get every state change after this class has handled it.
     */
    protected void onConnectionChanged(BluetoothDevice device, int newState) {

    }

    /**
     * Receives each non-empty value taken from the notify characteristic, on the low-priority
     * runner.
     */
    protected abstract void onDataReceived(BluetoothDevice device, byte[] data);


    /**
     * Called at most once per connection, after the write characteristic is found, with the
     * address stored in deviceAddress beforehand.
     */
    protected abstract void onConnected(String deviceAddress, String deviceName);

    /**
     * Called from disconnect handling after both characteristics are cleared and before the client
     * is closed.
     */
    protected abstract void onDisconnected(String deviceAddress, String deviceName);

}
