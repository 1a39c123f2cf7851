// A plain stand-in for a pad's Bluetooth LE side (its GATT server), under Robolectric; no pad is rebuilt.
package com.dortabex.center;

import static org.robolectric.Shadows.shadowOf;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.HandlerThread;
import com.dortabex.center.business.firmware.ble.OtaUuids;
import com.dortabex.center.ui.gatt.GattUuids;
import com.dortabex.center.ui.gatt.PcGattHandler;
import com.e2ota.E2OtaUpgrader;
import org.robolectric.shadows.ShadowBluetoothDevice;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Answers each GATT connection that the app's code opens to the pad (AppHost's {@code pad <name> fw <version>}).
 * A pad in its normal mode offers the pads' service (the setting gatt.service.uuid, else 0x7310) with the
 * characteristics the app looks up: 7311 (config), 7312 (commands, written), 7313 (answers, notified), 7320
 * (read: 13, major, minor, patch, type). It answers PcGattHandler's frames from its state: 0x55 its version
 * (major, minor, patch), 0x15 its battery; its mode is its address's third octet (FwTouchBleManager reads it).
 * A pad whose name says "OTA" is in its upgrade mode and offers the update services instead: the OTA
 * characteristic of Telink's service (OtaUuids, read back) and of the E2 service (notified), which take blocks
 * {index (2 bytes, LE), data} and an end block {0xFFFF, length (4 bytes)}, each acknowledged with its index and
 * the CRC-32 of all received; and Nordic's secure DFU service (0xFE59: control point and packet), whose
 * objects it takes with the CRC-32 of what it received. After the last part it restarts (the link drops) with
 * the version its image names on its first line ("fw 1.0.5").
 */
final class PadGatt implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID CCCD = UUID.fromString(GattUuids.CLIENT_CONFIG_UUID);
    private static final UUID DFU = uuid("fe59");
    private static final UUID DFU_CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    private static final UUID DFU_PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");

    private final BluetoothDevice pad;
    private final boolean upgrading;
    private String version;
    private final int battery = 80;
    /** The pad's radio: what it sends reaches the app from here, as from Android's Bluetooth threads. */
    private final Handler radio;
    private final PcGattHandler frames = new PcGattHandler();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private final CRC32 crc = new CRC32();
    private final ByteArrayOutputStream init = new ByteArrayOutputStream();
    private final CRC32 initCrc = new CRC32();
    private int object;
    private int executed;
    private int receipts;
    private int sinceReceipt;

    PadGatt(BluetoothDevice pad, String version) {
        this.pad = pad;
        this.version = version;
        upgrading = pad.getName().contains("OTA");
        HandlerThread thread = new HandlerThread("pad " + pad.getAddress());
        thread.start();
        radio = new Handler(thread.getLooper());
        shadowOf(pad).setGattConnectionInterceptor(this);
    }

    /** What the pad advertises: its name, and in its upgrade mode the Telink OTA service. */
    byte[] advert() {
        byte[] name = pad.getName().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ByteBuffer advert = ByteBuffer.allocate(5 + name.length + (upgrading ? 18 : 0)).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[] {2, 1, 6, (byte) (name.length + 1), 9}).put(name);
        if (upgrading) {
            UUID ota = UUID.fromString(OtaUuids.SERVICE_UUID);
            advert.put(new byte[] {17, 7}).putLong(ota.getLeastSignificantBits()).putLong(ota.getMostSignificantBits());
        }
        return advert.array();
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        new Link(gatt);
    }

    /**
     * One connection: the pad's services on it and the app's callback behind it, which hears of the app's requests
     * later, from the radio, as from Android's Bluetooth (Robolectric's calls back at once, inside the request).
     */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(this);
            if (upgrading) {
                offer(UUID.fromString(OtaUuids.SERVICE_UUID), UUID.fromString(OtaUuids.CHARACTERISTIC_UUID));
                offer(E2OtaUpgrader.SERVICE, E2OtaUpgrader.BLOCKS);
                offer(DFU, DFU_CONTROL, DFU_PACKET);
            } else {
                String setting = GattUuids.SERVICE;
                offer(setting.isEmpty() ? uuid("7310") : UUID.fromString(setting), uuid("7311"), uuid("7312"), uuid("7313"), uuid("7320"))
                        .getCharacteristic(uuid("7320")).setValue(new byte[] {13, (byte) part(0), (byte) part(1), (byte) part(2), 1});
            }
            radio.post(gatt::connect);
        }

        private BluetoothGattService offer(UUID service, UUID... characteristics) {
            BluetoothGattService offered = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID id : characteristics) {
                BluetoothGattCharacteristic one = new BluetoothGattCharacteristic(id, BluetoothGattCharacteristic.PROPERTY_READ
                        | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                one.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
                offered.addCharacteristic(one);
                shadowOf(gatt).allowCharacteristicNotification(one);
            }
            shadowOf(gatt).addDiscoverableService(offered);
            return offered;
        }

        /** What the pad sends on a characteristic the app listens to. */
        void send(BluetoothGattCharacteristic characteristic, byte[] value) {
            radio.post(() -> {
                if (notifying.contains(characteristic)) {
                    characteristic.setValue(value);
                    app.onCharacteristicChanged(gatt, characteristic, value);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            radio.post(() -> app.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            radio.post(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            radio.post(() -> app.onCharacteristicRead(gatt, characteristic, value, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(descriptor.getCharacteristic());
            }
            // the answer comes back over the air, a connection event (7.5 ms or more) after the request: Nordic's DFU
            // library looks at the descriptor again only once woken, so an answer that beats its wait is lost
            radio.postDelayed(() -> app.onDescriptorWrite(gatt, descriptor, status), 8);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            radio.post(() -> app.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            // the pad takes what is written in the order written, before the app hears it went (and writes the next)
            radio.post(() -> {
                take(this, characteristic, value);
                app.onCharacteristicWrite(gatt, characteristic, status);
            });
        }
    }

    /** The firmware the pad runs. */
    String version() {
        return version;
    }

    private int part(int index) {
        String[] parts = version.split("\\.");
        return index < parts.length ? Integer.parseInt(parts[index]) : 0;
    }

    /** What the app wrote to the pad. */
    private void take(Link link, BluetoothGattCharacteristic characteristic, byte[] value) {
        UUID id = characteristic.getUuid();
        if (id.toString().contains("7312")) {
            frames.updateEncodeTable();
            byte[] frame = frames.decode(value);
            BluetoothGattCharacteristic answers = characteristic.getService().getCharacteristic(uuid("7313"));
            if (frame[0] == PcGattHandler.versionQueryFrame[0]) {
                link.send(answers, frames.encode(new byte[] {frame[0], (byte) part(0), (byte) part(1), (byte) part(2)}));
            } else if (frame[0] == PcGattHandler.batteryQueryFrame[0]) {
                link.send(answers, frames.encode(new byte[] {frame[0], (byte) battery, 0}));
            }
        } else if (id.equals(DFU_CONTROL)) {
            control(link, characteristic, value);
        } else if (id.equals(DFU_PACKET)) {
            (object == 1 ? init : image).write(value, 0, value.length);
            (object == 1 ? initCrc : crc).update(value);
            if (receipts > 0 && ++sinceReceipt == receipts) {
                sinceReceipt = 0;
                link.send(characteristic.getService().getCharacteristic(DFU_CONTROL), answer(3, checksum()));
            }
        } else if (id.equals(UUID.fromString(OtaUuids.CHARACTERISTIC_UUID)) || id.equals(E2OtaUpgrader.BLOCKS)) {
            int index = (value[0] & 0xff) | (value[1] & 0xff) << 8;
            if (index == 0) {
                image.reset();
                crc.reset();
            }
            if (index != 0xffff) {
                image.write(value, 2, value.length - 2);
                crc.update(value, 2, value.length - 2);
            }
            byte[] ack = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put(value[0]).put(value[1]).putInt((int) crc.getValue()).array();
            characteristic.setValue(ack);
            link.send(characteristic, ack);
            if (index == 0xffff && ByteBuffer.wrap(value, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() == image.size()) {
                restart(link);
            }
        }
    }

    /** Nordic's secure DFU control point: set receipts, select, create, checksum, execute; answered 0x60, op, 1 (done), ... */
    private void control(Link link, BluetoothGattCharacteristic characteristic, byte[] value) {
        ByteBuffer in = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        int op = in.get();
        switch (op) {
            case 0x02 -> {
                receipts = in.getShort() & 0xffff;
                link.send(characteristic, answer(op));
            }
            case 0x06 -> {
                object = in.get();
                link.send(characteristic, answer(op, 4096, object == 1 ? init.size() : image.size(), (int) (object == 1 ? initCrc : crc).getValue()));
            }
            case 0x01 -> {
                object = in.get();
                sinceReceipt = 0;
                if (object == 1) {
                    init.reset();
                    initCrc.reset();
                } else {
                    // a data object starts afresh: what was executed before stays
                    byte[] kept = Arrays.copyOf(image.toByteArray(), executed);
                    image.reset();
                    image.writeBytes(kept);
                    crc.reset();
                    crc.update(kept);
                }
                link.send(characteristic, answer(op));
            }
            case 0x03 -> link.send(characteristic, answer(op, checksum()));
            case 0x04 -> {
                link.send(characteristic, answer(op));
                executed = object == 2 ? image.size() : executed;
                // the init packet of these pads' images is the image's length, in decimal
                if (object == 2 && Integer.toString(image.size()).equals(init.toString().trim())) {
                    restart(link);
                }
            }
            default -> link.send(characteristic, new byte[] {0x60, (byte) op, 2});
        }
    }

    private int[] checksum() {
        return object == 1 ? new int[] {init.size(), (int) initCrc.getValue()} : new int[] {image.size(), (int) crc.getValue()};
    }

    private static byte[] answer(int op, int... values) {
        ByteBuffer out = ByteBuffer.allocate(3 + 4 * values.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x60).put((byte) op).put((byte) 1);
        for (int one : values) {
            out.putInt(one);
        }
        return out.array();
    }

    /** The image is the pad's firmware now: it restarts with the version it names, and the link drops. */
    private void restart(Link link) {
        String first = image.toString().split("\n")[0];
        version = first.startsWith("fw ") ? first.substring(3).trim() : version;
        System.out.println("pad " + pad.getAddress() + ": took " + image.size() + " bytes of firmware (CRC-32 "
                + Long.toHexString(crc.getValue()) + "), restarts with firmware " + version);
        image.reset();
        crc.reset();
        executed = 0;
        radio.postDelayed(() -> link.gatt.disconnect(), 300);
    }
}
