/*
 * Builds checksummed command frames and writes each one to a single GATT characteristic through
 * BluetoothLeService. Every frame has the same layout: byte 0 is 1, byte 1 is a value fixed per
 * method, bytes 2–3 are a little-endian body length, then the body, a two-byte little-endian
 * checksum, and a final byte 23. The checksum comes from Crc.calculate, seeded with the secret
 * parsed as hex and given the count of bytes that come before it. Each method builds a fresh
 * array, so no state is shared between sends.
 */
package com.dortabex.center.ui.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dortabex.center.ui.service.BluetoothLeService;

public class CommandSender {
    /**
     * Set once in the constructor; every frame this instance builds is written to this
     * characteristic.
     */
    private BluetoothGattCharacteristic characteristic;

    public CommandSender(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    /**
     * A header-only frame with a zero length field, so the checksum covers only the four header
     * bytes.
     */
    public void sendSimpleCommand(String secret) {
        byte[] data = new byte[7];
        data[0] = 1;
        data[1] = 56;
        data[2] = 0;
        data[3] = 0;
        // Integer.parseInt throws NumberFormatException for a null or non-hex secret, or for hex
        // above 7fffffff. The hex round trip yields the int's unsigned value, e.g. -1 becomes
        // 4294967295, so bytes 4 and 5 are the same as casting the int directly.
        long crcValue = Long.parseLong(Integer.toHexString(Crc.calculate(Integer.parseInt(secret, 16), 4, data)), 16);
        data[4] = (byte) crcValue;
        data[5] = (byte) (crcValue >> 8);
        data[6] = 23;
        BluetoothLeService.writeCharacteristic(characteristic, data);
    }

    /**
     * The length argument sets the body size and must not exceed data.length, or the copy loop
     * throws. Example: length 5 gives a 12-byte frame with the body at 4–8, the checksum at 9–10
     * and 23 at 11.
     */
    public void sendPayloadCommand(byte[] data, String secret, int length) {
        byte[] gData = new byte[length + 7];
        gData[0] = 1;
        gData[1] = 50;
        gData[2] = (byte) length;
        gData[3] = (byte) (length >> 8);
        int index = 4;
        int i = 0;
        for (int j = i; j < length; j++) {
            gData[index] = data[j];
            index++;
        }
        // The checksum covers the header and body, not the trailer bytes
        long crcValue = Long.parseLong(Integer.toHexString(Crc.calculate(Integer.parseInt(secret, 16), length + 4, gData)), 16);
        gData[index] = (byte) crcValue;
        gData[index + 1] = (byte) (crcValue >> 8);
        gData[index + 2] = 23;
        BluetoothLeService.writeCharacteristic(characteristic, gData);
    }


    /**
     * Sends the whole array as the body; only the low 16 bits of data.length fit in the length
     * field.
     */
    public void sendDataCommand(byte[] data, String secret) {
        byte[] newData = new byte[data.length + 7];
        newData[0] = 1;
        newData[1] = 55;
        newData[2] = (byte) data.length;
        int i = 3;
        newData[i] = (byte) (data.length >> 8);
        i++;
        for (int j = 0; j < data.length; j++) {
            newData[i] = data[j];
            i++;
        }
        // The checksum covers data.length + 4 bytes, which are the header and body, so it lands in
        // the last three slots just before the trailer.
        int crcValue = Crc.calculate(Integer.parseInt(secret, 16), data.length + 4, newData);
        newData[newData.length - 3] = (byte) crcValue;
        newData[newData.length - 2] = (byte) (crcValue >> 8);
        newData[newData.length - 1] = 23;
        BluetoothLeService.writeCharacteristic(characteristic, newData);
    }

    /**
     * The length field counts three extra bytes for type, id and userId, and each of these is cut
     * to its low byte. Example: a 2-byte body gives a 12-byte frame with length field 5, the
     * checksum over 9 bytes at 9–10, and 23 at 11.
     */
    public void sendLongDataCommand(long id, long userId, int type, byte[] data, String secret) {
        byte[] newData = new byte[data.length + 10];
        newData[0] = 1;
        newData[1] = 57;
        newData[2] = (byte) (data.length + 3);
        newData[3] = (byte) ((data.length + 3) >> 8);
        newData[4] = (byte) type;
        newData[5] = (byte) id;
        newData[6] = (byte) userId;
        int i = 7;
        for (int j = 0; j < data.length; j++) {
            newData[i] = data[j];
            i++;
        }
        int crcValue = Crc.calculate(Integer.parseInt(secret, 16), data.length + 7, newData);
        newData[newData.length - 3] = (byte) crcValue;
        newData[newData.length - 2] = (byte) (crcValue >> 8);
        newData[newData.length - 1] = 23;
        BluetoothLeService.writeCharacteristic(characteristic, newData);
    }

    /**
     * A fixed 10-byte frame whose three body bytes are packet.code, id and userId, each truncated
     * to one byte. A null packet throws before anything is written.
     */
    public void sendPacketCommand(long id, long userId, Packet packet, String secret) {
        byte[] data = new byte[10];
        data[0] = 1;
        data[1] = 58;
        data[2] = 3;
        data[3] = 0;
        data[4] = (byte) packet.code;
        data[5] = (byte) id;
        data[6] = (byte) userId;

        int crcValue = Crc.calculate(Integer.parseInt(secret, 16), 7, data);
        data[7] = (byte) crcValue;
        data[8] = (byte) (crcValue >> 8);
        data[9] = 23;
        BluetoothLeService.writeCharacteristic(characteristic, data);
    }

    public void sendQueryCommand(String secret) {
        byte[] data = new byte[7];
        data[0] = 1;
        data[1] = 49;
        data[2] = 0;
        data[3] = 0;
        int crcValue = Crc.calculate(Integer.parseInt(secret, 16), 4, data);
        data[4] = (byte) crcValue;
        data[5] = (byte) (crcValue >> 8);
        data[6] = 23;
        BluetoothLeService.writeCharacteristic(characteristic, data);
    }

    /**
     * Uses the same layout as sendQueryCommand but writes through writeCharacteristicWithFlag with
     * the flag set to true.
     */
    public void sendAckedCommand(String secret) {
        byte[] data = new byte[7];
        data[0] = 1;
        data[1] = 59;
        data[2] = 0;
        data[3] = 0;
        int crcValue = Crc.calculate(Integer.parseInt(secret, 16), 4, data);
        data[4] = (byte) crcValue;
        data[5] = (byte) (crcValue >> 8);
        data[6] = 23;
        BluetoothLeService.writeCharacteristicWithFlag(characteristic, data, true);
    }

}
