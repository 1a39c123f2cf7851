/*
 * Manages one Bluetooth LE GATT connection on top of the platform callback. connectGatt opens an
 * auto-connecting link, and a connected state change schedules service discovery one second later.
 * Discovery then picks the service whose UUID contains 7310 and assigns its characteristics to
 * read, write and notify roles. Values from notifications and reads go through handleValue to the
 * subclass's onValueReceived, and the first notification of a connection also raises
 * onDeviceConnected. Outgoing bytes go through sendBytes to the write characteristic, while a
 * WriteQueue is given the same gatt and write characteristic and is told it is ready after the
 * notify descriptor write. A disconnect clears the roles and flags, reports onDeviceDisconnected
 * and closes the gatt.
 */
package com.dortabex.center.c2;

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
import com.dortabex.center.utils.LogUtils2;

import java.util.List;
import java.util.UUID;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BaseGattCallback extends BluetoothGattCallback {

    /**
     * Callbacks an owner registers on a device to hear about connection changes, incoming data,
     * readiness and status; C2DeviceManager implements it when it creates a device.
     */
    public interface GattListener {
        void onConnected(String address, String deviceName);

        void onDisconnected(String address, String deviceName);

        void onDataReceived(byte[] data);

        void onGattReady();

        void onStatusChanged(int type, int value);
    }

    /**
     * Replaced on every connectGatt and closed in handleDisconnected; it is null until the first
     * connect, which the null checks below guard against.
     */
    protected BluetoothGatt gatt;
    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothGattCharacteristic writeCharacteristic;
    protected BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Set on STATE_CONNECTED before discovery starts and cleared in handleDisconnected.
     */
    protected boolean connected;
    /**
     * Set only by markReady's delayed runnable and passed on to the write queue; nothing here
     * resets it.
     */
    private boolean ready;
    private WriteQueue writeQueue;

    /**
     * Latches on the first notification so onDeviceConnected fires once per connection;
     * handleDisconnected clears it so the next connection reports again.
     */
    private boolean notifyEnabled;

    /**
     * The write queue is created before any connection so that connectGatt can hand it each new
     * gatt; the adapter comes from the application context's BluetoothManager.
     */
    public BaseGattCallback(int deviceTag, String deviceName) {
        writeQueue = new WriteQueue();
        BluetoothManager bluetoothManager = (BluetoothManager) ZApplication.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Without an adapter nothing happens; otherwise the current link is disconnected and the new
     * connection is attempted 200 ms later on the application's delayed runner.
     */
    protected void reconnectAfterDelay(final String address) {
        if (isAdapterAvailable()) {
            disconnectGatt();
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    connectGatt(address);
                }
            }, 200);
        }
    }

    private boolean connectGatt(String address) {
        if (bluetoothAdapter == null || address == null) {
            LogUtils2.logError("GattDevice", "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtils2.logError("GattDevice", "Device not found.  U nable to connect.");
            return false;
        }
        // autoConnect true lets the system wait for the device to come into range instead of
        // failing at once; this object receives every callback, and the queue is pointed at the
        // new gatt so its writes target the current link.
        gatt = device.connectGatt(ZApplication.getAppContext(), true, this);
        writeQueue.setGatt(gatt);
        LogUtils2.logWarn("GattDevice", "Trying to create a new connection." + gatt);
        return true;
    }

    /**
     * Exceptions are printed and swallowed, so callers always continue; a device reporting itself
     * connected is also unbonded first, and the gatt is not closed here but in handleDisconnected
     * once the platform reports the disconnect.
     */
    protected void disconnectGatt() {
        try {
            if (bluetoothAdapter == null || gatt == null) {
                LogUtils2.logInfo("GattDevice", "BluetoothAdapter not initialized");
                return;
            }
            BluetoothDevice device = gatt.getDevice();
            if (null != device && device.isConnected()) {
                device.removeBond();
            }
            gatt.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAdapterAvailable() {
        if (bluetoothAdapter == null) {
            LogUtils2.logDebug("GattDevice", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        try {
            // Only the connected and disconnected states are acted on, and the status code is not
            // checked, so the new state alone decides the path.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                handleConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handleDisconnected(gatt);
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        LogUtils2.logDebug("GattDevice", "onServicesDiscovered received: " + status);
        // Only a successful discovery assigns characteristics; otherwise writeCharacteristic stays
        // null and sendBytes does nothing.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            setupCharacteristics();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        handleValue(characteristic);
        LogUtils2.logDebug("GattDevice", "onCharacteristicChanged received " + "XX");
        // the first received notification reports the device as connected
        if (!notifyEnabled) {
            BluetoothDevice device = this.gatt.getDevice();
            if (device != null) {
                onDeviceConnected(device.getAddress(), device.getName());
            }
            // Set after the callback, so later notifications skip this block until
            // handleDisconnected clears the flag.
            notifyEnabled = true;
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        if(status == BluetoothGatt.GATT_SUCCESS && characteristic != null){
            try {
                // The first byte of the written value, read as unsigned, is the command id, so a
                // value starting 0x05 gives id 5; when it matches the queue's pending id the write
                // is acknowledged. An empty value makes getIntValue return null, and the unboxing
                // exception is caught below.
                int id = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                if (id == writeQueue.getPendingCommandId()) {
                    writeQueue.onWriteSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        LogUtils2.logInfo("GattDevice", "onCharacteristicRead.");

        // Failed reads are dropped and never reach onValueReceived.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            handleValue(characteristic);
        }
    }


    private void handleConnected() {
        LogUtils2.logInfo("GattDevice", "Connected to GATT server.");
        connected = true;
        discoverServices();
    }


    /**
     * Discovery runs one second after the connect callback, and the gatt field is checked only
     * when the runnable fires.
     */
    private void discoverServices() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    gatt.discoverServices();
                }
            }
        }, 1000);
    }

    /**
     * Each characteristic is matched by UUID substring: 7311 gets notifications on and an
     * immediate read, 7312 becomes the write target for both sendBytes and the queue, and 7313
     * becomes the notify characteristic enabled after a delay. The checks are separate ifs, so one
     * characteristic matching several substrings takes every matching role.
     */
    private void setupCharacteristics() {
        BluetoothGattService service = findC2Service();
        if (service != null) {
            List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
            if (gattCharacteristics != null) {
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    if(characteristic.getUuid().toString().contains("7311")){
                        setNotify(characteristic, true);
                        readCharacteristic(characteristic);
                    }
                    if(characteristic.getUuid().toString().contains("7312")){
                        writeCharacteristic = characteristic;
                        writeQueue.setCharacteristic(writeCharacteristic);
                    }
                    if(characteristic.getUuid().toString().contains("7313")){//NOTIFY
                        notifyCharacteristic = characteristic;
                        enableNotifyCharacteristic();
                    }
                }
            }
        }
    }

    /**
     * Clearing the characteristics turns sendBytes into a no-op until the next discovery. The
     * device is taken from the stored field, while the gatt passed in by the callback is the one
     * released through BluetoothLeService and then closed.
     */
    private void handleDisconnected(BluetoothGatt gatt) {
        LogUtils2.logInfo("GattDevice", "Disconnected from GATT server.");
        writeCharacteristic = null;
        notifyCharacteristic = null;
        connected = false;
        notifyEnabled = false;
        BluetoothDevice device = this.gatt.getDevice();

        if (device != null) {
            onDeviceDisconnected(device.getAddress(), device.getName());
        }

        BluetoothLeService.releaseGatt(gatt);
        gatt.close();
    }

    /**
     * onDeviceConnected follows the first notification, onDeviceDisconnected follows a disconnect,
     * and onValueReceived only ever gets non-empty arrays.
     */
    protected abstract void onDeviceConnected(String address, String deviceName);
    protected abstract void onDeviceDisconnected(String address, String deviceName);
    protected abstract void onValueReceived(byte[] data);

    /**
     * Local notification is switched on first, then the client configuration descriptor, when
     * present, is written with the enable value, which the remote side needs before it sends
     * notifications.
     */
    private void setNotify(BluetoothGattCharacteristic characteristic, boolean isNotify) {
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            LogUtils2.logWarn("GattDevice", "BluetoothAdapter not initialized");
            return;
        }

        gatt.setCharacteristicNotification(characteristic, isNotify);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CONFIG_UUID));
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || gatt == null || characteristic  == null) {
            LogUtils2.logWarn("GattDevice", "BluetoothAdapter not initialized");
            return;
        }

        gatt.readCharacteristic(characteristic);
    }

    /**
     * Readiness is applied 200 ms after the descriptor write was issued, and the write queue
     * receives the same flag.
     */
    private void markReady() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
                writeQueue.setReady(ready);
            }
        }, 200);
    }

    private void handleValue(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // Null or zero-length values are dropped here, so subclasses never see them.
        if (value != null && value.length > 0) {
            onValueReceived(value);
        }
    }

    private void writeGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            if (gatt != null && characteristic != null) {
                // Default write type means write with response, which is what makes
                // onCharacteristicWrite fire and acknowledge the queue; a false return only means
                // the write was not started and is only logged.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                boolean isW = gatt.writeCharacteristic(characteristic);

                LogUtils2.logInfo("GattDevice", "GattManager writeCharacteristic isWrite:" + isW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<BluetoothGattService> getServices() {
        if (gatt == null) return null;
        return gatt.getServices();
    }

    /**
     * Matches by UUID substring and does not stop at the first hit, so with several matching
     * services the last one wins; returns null when the gatt or its service list is absent.
     */
    private BluetoothGattService findC2Service() {
        BluetoothGattService result = null;
        List<BluetoothGattService> services = getServices();
        if (services != null) {
            for (BluetoothGattService service : services) {
                if (service.getUuid().toString().contains("7310")) {
                    result = service;
                }
            }
        }
        return result;
    }

    /**
     * Runs 500 ms later and returns quietly without a gatt or notify characteristic. If the
     * descriptor write starts, the queue is marked ready; if not, it is retried once after 2 s and
     * the queue is marked ready whatever that retry returns.
     */
    public void enableNotifyCharacteristic(){
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == null || notifyCharacteristic == null){
                    return;
                }
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                final BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(GattUuids.CLIENT_CONFIG_UUID));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    boolean result = gatt.writeDescriptor(descriptor);
                    LogUtils2.logDebug("GattDevice", "readGattCharacteristic7313---" + result);
                    if (result) {
                        markReady();
                    } else {
                        ZApplication.runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils2.logDebug("GattDevice", "readGattCharacteristic7313---" +  gatt.writeDescriptor(descriptor));
                                markReady();
                            }
                        }, 2 * 1000);
                    }
                }

            }
        }, 500);
    }


    /**
     * Writes go straight to the characteristic, not through the write queue, and are silently
     * skipped until discovery has chosen a write characteristic or after a disconnect.
     */
    protected void sendBytes(byte[] data){
        if (writeCharacteristic != null && gatt != null) {
            LogUtils2.logDebug("GattDevice", "betopOtherGattDevice-c2-sendData data :  " + bytesToHex(data));
            writeCharacteristic.setValue(data);
            writeGattCharacteristic(writeCharacteristic);
        }
    }

    protected String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            sb.append(String.format("", b));
        }
        String result = sb.toString();
        // The result is logged as well as returned, so each send logs its bytes twice.
        LogUtils2.logInfo("GattDevice", "convertResponse: " + result);
        return result;
    }

}
