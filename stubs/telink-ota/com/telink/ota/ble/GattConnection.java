// A small working replacement for the Telink BLE OTA SDK, written from its callers: it connects to the device, and sends a firmware image's blocks over GATT to its OTA characteristic, reading each acknowledgement back, with progress and status.
package com.telink.ota.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.ota.fundation.OtaSetting;
import com.telink.ota.fundation.StatusCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The image goes as blocks {index (2 bytes, LE), up to 16 bytes}, then an end block {0xFFFF, the image's length
 * (4 bytes, LE)}. After every readInterval blocks, and after the end block, the characteristic is read back: the
 * device answers the last index with the CRC-32 of all it received, which must be the CRC-32 of what was sent.
 */
public class GattConnection {

    public interface ConnectionCallback {
        void onConnectionStateChange(GattConnection connection, int state);

        void onOtaStatusChanged(GattConnection connection, StatusCode statusCode);

        void onOtaProgressUpdate(int progress);
    }

    private static final int BLOCK = 16;
    private final Context context;
    private final Handler steps = new Handler(Looper.getMainLooper());
    private ConnectionCallback callback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic ota;
    private byte[] image;
    private int interval;
    private int sent;
    private int blocks;
    private final CRC32 crc = new CRC32();

    public GattConnection(Context context) {
        this.context = context;
    }

    public void setConnectionCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    /** Reports STATE_CONNECTED once the device's services are discovered. */
    public void connect(BluetoothDevice device) {
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                    callback.onConnectionStateChange(GattConnection.this, newState);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                callback.onConnectionStateChange(GattConnection.this, BluetoothProfile.STATE_CONNECTED);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                steps.post(sent < image.length && blocks % interval != 0 ? GattConnection.this::send : () -> gatt.readCharacteristic(ota));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                ByteBuffer ack = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
                int index = ack.getShort() & 0xffff;
                if (ack.getInt() != (int) crc.getValue()) {
                    callback.onOtaStatusChanged(GattConnection.this, StatusCode.FAIL_CHECKSUM);
                } else if (index == 0xffff) {
                    callback.onOtaProgressUpdate(100);
                    callback.onOtaStatusChanged(GattConnection.this, StatusCode.SUCCESS);
                } else {
                    callback.onOtaProgressUpdate(sent * 100 / image.length);
                    steps.post(GattConnection.this::send);
                }
            }
        }, BluetoothDevice.TRANSPORT_LE);
    }

    public List<BluetoothGattService> getServices() {
        return gatt == null ? Collections.<BluetoothGattService>emptyList() : gatt.getServices();
    }

    public void startOta(OtaSetting setting) {
        BluetoothGattService service = setting.getServiceUUID() == null ? null : gatt.getService(setting.getServiceUUID());
        ota = service == null || setting.getCharacteristicUUID() == null ? null : service.getCharacteristic(setting.getCharacteristicUUID());
        if (ota == null) {
            callback.onOtaStatusChanged(this, StatusCode.FAIL_SERVICE_NOT_FOUND);
            return;
        }
        image = setting.getFirmwareData();
        interval = Math.max(1, setting.getReadInterval());
        sent = 0;
        blocks = 0;
        crc.reset();
        callback.onOtaStatusChanged(this, StatusCode.STARTED);
        send();
    }

    /** The next block, or the end block once all is sent. */
    private void send() {
        int length = Math.min(BLOCK, image.length - sent);
        ByteBuffer block = ByteBuffer.allocate(length > 0 ? 2 + length : 6).order(ByteOrder.LITTLE_ENDIAN);
        if (length > 0) {
            block.putShort((short) blocks++).put(image, sent, length);
            crc.update(image, sent, length);
            sent += length;
        } else {
            block.putShort((short) 0xffff).putInt(image.length);
            blocks = 0;
        }
        ota.setValue(block.array());
        ota.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(ota);
    }
}
