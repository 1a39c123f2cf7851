// A small working replacement for the E2OTA (CH583) BLE upgrade SDK, written from its callers: it sends a firmware file's blocks over GATT to the pad in its upgrade mode and reports progress and the pad's answer.
package com.e2ota;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * The pad's upgrade service holds one characteristic: the blocks are written to it, {index (2 bytes, LE), up to
 * 18 bytes of the file}, then an end block {0xFFFF, the file's length (4 bytes, LE)}; the pad notifies each
 * block's index with the CRC-32 of all it received, which must be the CRC-32 of what was sent.
 */
public class E2OtaUpgrader {

    public static final UUID SERVICE = UUID.fromString("0000e2f0-0000-1000-8000-00805f9b34fb");
    public static final UUID BLOCKS = UUID.fromString("0000e2f1-0000-1000-8000-00805f9b34fb");
    public static final int ERROR_NOT_AVAILABLE = -1;
    public static final int ERROR_CHECKSUM = -2;
    public static final int ERROR_DISCONNECTED = -3;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int BLOCK = 18;

    /** onPrepare and onCancel are optional; onProgress gives the percent sent and the bytes sent. */
    public interface UpgradeCallback {
        default void onPrepare() {
        }

        void onProgress(int percent, int sent);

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

    private Application application;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** stateKey: the preference key the SDK keeps its upgrade state under (none is kept here). */
    public void init(Application application, String stateKey) {
        this.application = application;
    }

    public void startUpgrade(String macAddress, File firmware, UpgradeListener listener) {
        upgrade(macAddress, firmware, new UpgradeCallback() {
            @Override
            public void onPrepare() {
                listener.onStart();
            }

            @Override
            public void onProgress(int percent, int sent) {
                listener.onProgress(percent, 100);
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure(String message, int errorCode) {
                listener.onFailure(message, errorCode);
            }
        });
    }

    public void startUpgrade(String macAddress, File firmware, UpgradeCallback callback) {
        upgrade(macAddress, firmware, callback);
    }

    /** Connects to the pad, sends the file block by block as each is acknowledged; calls back on the main thread. */
    public void upgrade(String macAddress, File firmware, UpgradeCallback callback) {
        byte[] file;
        try {
            file = Files.readAllBytes(firmware.toPath());
        } catch (IOException e) {
            callback.onFailure(e.toString(), ERROR_NOT_AVAILABLE);
            return;
        }
        callback.onPrepare();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        device.connectGatt(application, false, new BluetoothGattCallback() {
            private BluetoothGattCharacteristic blocks;
            private final CRC32 crc = new CRC32();
            private int sent;
            private boolean over;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    end(gatt, "the pad disconnected", ERROR_DISCONNECTED);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                BluetoothGattService service = gatt.getService(SERVICE);
                blocks = service == null ? null : service.getCharacteristic(BLOCKS);
                if (blocks == null) {
                    end(gatt, "the pad's upgrade service is not found", ERROR_NOT_AVAILABLE);
                    return;
                }
                gatt.setCharacteristicNotification(blocks, true);
                BluetoothGattDescriptor config = blocks.getDescriptor(CCCD);
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                send(gatt);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
                ByteBuffer ack = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
                int index = ack.getShort() & 0xffff;
                if (ack.getInt() != (int) crc.getValue()) {
                    end(gatt, "block " + index + ": the pad's checksum differs", ERROR_CHECKSUM);
                } else if (index == 0xffff) {
                    end(gatt, null, 0);
                } else {
                    int percent = sent * 100 / file.length;
                    int bytes = sent;
                    main.post(() -> callback.onProgress(percent, bytes));
                    send(gatt);
                }
            }

            /** The next block, or the end block once all is sent. */
            private void send(BluetoothGatt gatt) {
                int length = Math.min(BLOCK, file.length - sent);
                ByteBuffer block = ByteBuffer.allocate(length > 0 ? 2 + length : 6).order(ByteOrder.LITTLE_ENDIAN);
                if (length > 0) {
                    block.putShort((short) (sent / BLOCK)).put(file, sent, length);
                    crc.update(file, sent, length);
                    sent += length;
                } else {
                    block.putShort((short) 0xffff).putInt(file.length);
                }
                blocks.setValue(block.array());
                blocks.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                gatt.writeCharacteristic(blocks);
            }

            private void end(BluetoothGatt gatt, String failure, int code) {
                if (over) {
                    return;
                }
                over = true;
                gatt.close();
                main.post(() -> {
                    if (failure == null) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(failure, code);
                    }
                });
            }
        }, BluetoothDevice.TRANSPORT_LE);
    }
}
