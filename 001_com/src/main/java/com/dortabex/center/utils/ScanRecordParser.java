package com.dortabex.center.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the service UUIDs (16-, 32- and 128-bit lists) out of a BLE advertisement.
 */
public class ScanRecordParser {

    private final List<String> serviceUuids = new ArrayList<>();

    /**
     * Null for a null record.
     */
    public static ScanRecordParser parse(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        ScanRecordParser parser = new ScanRecordParser();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xff;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xff;
            int start = index + 2;
            int end = index + 1 + length;
            switch (type) {
                case 0x02:
                case 0x03:
                    parser.readUuids(scanRecord, start, end, 2);
                    break;
                case 0x04:
                case 0x05:
                    parser.readUuids(scanRecord, start, end, 4);
                    break;
                case 0x06:
                case 0x07:
                    parser.readUuids(scanRecord, start, end, 16);
                    break;
                default:
                    break;
            }
            index += length + 1;
        }
        return parser;
    }

    private void readUuids(byte[] data, int start, int end, int size) {
        for (int i = start; i + size <= end; i += size) {
            if (size == 16) {
                StringBuilder hex = new StringBuilder();
                for (int j = i + 15; j >= i; j--) {
                    hex.append(String.format(Locale.US, "%02x", data[j] & 0xff));
                }
                String h = hex.toString();
                serviceUuids.add(h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16)
                        + "-" + h.substring(16, 20) + "-" + h.substring(20));
            } else {
                long value = 0;
                for (int j = size - 1; j >= 0; j--) {
                    value = (value << 8) | (data[i + j] & 0xff);
                }
                serviceUuids.add(String.format(Locale.US, "%08x-0000-1000-8000-00805f9b34fb", value));
            }
        }
    }

    public List<String> getServiceUuids() {
        return serviceUuids;
    }
}
