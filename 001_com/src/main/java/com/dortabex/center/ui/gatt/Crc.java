package com.dortabex.center.ui.gatt;

/**
 * Checksums of the bootloader protocol. The firmware file's header names the packet checksum
 * type: 0 is the two's complement of the byte sum, 1 is CRC-16 (CCITT, bit-reversed).
 */
public final class Crc {

    private Crc() {
    }

    /**
     * The 16-bit checksum of the first len bytes of a packet.
     */
    public static int calculate(int type, int len, byte[] data) {
        if (type == 1) {
            int crc = 0xffff;
            for (int i = 0; i < len; i++) {
                int b = data[i] & 0xff;
                for (int bit = 0; bit < 8; bit++, b >>= 1) {
                    crc = ((crc & 1) ^ (b & 1)) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
                }
            }
            crc = ~crc & 0xffff;
            return ((crc << 8) | (crc >> 8)) & 0xffff;
        }
        return (1 + ~sum(len, data)) & 0xffff;
    }

    /**
     * The 8-bit checksum of a row header, as the bootloader's verify answer gives it.
     */
    public static int checksum(int len, byte[] data) {
        return (1 + ~sum(len, data)) & 0xff;
    }

    private static int sum(int len, byte[] data) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += data[i] & 0xff;
        }
        return sum;
    }

    /**
     * The row number of a row whose address was read with its bytes swapped.
     */
    public static int getRowNumber(int swapped) {
        return ((swapped & 0xff) << 8) | ((swapped >> 8) & 0xff);
    }
}
