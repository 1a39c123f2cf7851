/*
 * Talks to model-specific pad devices with short frames. Outgoing frames pass through a
 * substitution table picked per device model, then go to FwTouchBleManager or GattManager.
 * Incoming data is reverse-mapped and dispatched on its first byte: header and ack replies are
 * checked against the slot and level held in the static versionFrame, battery replies post
 * BatteryEvent and a computed level, and version replies publish a version string. startPolling
 * must run first because it sets the table and starts pollTask. pollTask then repeats the ack,
 * version and battery queries until stopPolling cancels it.
 */
package com.dortabex.center.ui.gatt;

import com.e2ota.ch583.ota.util.HexUtils;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BatteryEvent;
import com.dortabex.center.business.otto.BleINFChangeEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;

public class PcGattHandler {
    /**
     * Mutable and static, so every instance shares it: byte 1 holds the slot and the low nibble of
     * byte 2 holds the level.
     */
    public static final byte[] versionFrame = new byte[]{17, 0, 32};
    public static final byte[] ackFrame = new byte[]{33, 0, 0};
    public static final byte[] statusFrame = new byte[]{49, 0, 0};
    /**
     * Single-byte queries; their first byte is also what handleResponse matches to recognise the
     * reply.
     */
    public static final byte[] batteryQueryFrame = new byte[]{21};
    public static final byte[] versionQueryFrame = new byte[]{85};
    public static final byte[] pingFrame = new byte[]{-1};

    /**
     * Null means frames pass through unchanged. It is set only by updateEncodeTable, so encode and
     * decode are identity until that method runs.
     */
    private byte[] encodeTable;
    /**
     * Indexed by the unsigned byte value. decode searches it in order, so the first matching index
     * wins.
     */
    private final byte[] scrambleTable = new byte[]{8, 9, 10, 11, 12, 13, 14, 15, 0, 1, 2, 3, 4, 5, 6, 7, -88, -87, -86, -85, -84, -83, -82, -81, -96, -95, -94, -93, -92, -91, -90, -89, 104, 105, 106, 107, 108, 109, 110, 111, 96, 97, 98, 99, 100, 101, 102, 103, -8, -7, -6, -5, -4, -3, -2, -1, -16, -15, -14, -13, -12, -11, -10, -9, 24, 25, 26, 27, 28, 29, 30, 31, 16, 17, 18, 19, 20, 21, 22, 23, -56, -55, -54, -53, -52, -51, -50, -49, -64, -63, -62, -61, -60, -59, -58, -57, 40, 41, 42, 43, 44, 45, 46, 47, 32, 33, 34, 35, 36, 37, 38, 39, -104, -103, -102, -101, -100, -99, -98, -97, -112, -111, -110, -109, -108, -107, -106, -105, -24, -23, -22, -21, -20, -19, -18, -17, -32, -31, -30, -29, -28, -27, -26, -25, 56, 57, 58, 59, 60, 61, 62, 63, 48, 49, 50, 51, 52, 53, 54, 55, 120, 121, 122, 123, 124, 125, 126, 127, 112, 113, 114, 115, 116, 117, 118, 119, -40, -39, -38, -37, -36, -35, -34, -33, -48, -47, -46, -45, -44, -43, -42, -41, 72, 73, 74, 75, 76, 77, 78, 79, 64, 65, 66, 67, 68, 69, 70, 71, -72, -71, -70, -69, -68, -67, -66, -65, -80, -79, -78, -77, -76, -75, -74, -73, 88, 89, 90, 91, 92, 93, 94, 95, 80, 81, 82, 83, 84, 85, 86, 87, -120, -119, -118, -117, -116, -115, -114, -113, -128, -127, -126, -125, -124, -123, -122, -121};

    /**
     * Per-slot 4-bit levels, taken from the first header reply of a session or written by
     * setLevels.
     */
    private int lowLevel = 0;
    private int highLevel = 0;
    /**
     * Null until the first header reply after stopPolling; it makes the level capture in
     * processFrameHeader happen once per session.
     */
    private byte[] lastFrame = null;
    /**
     * Counts ack polls since the last matching ack reply; from 3 upward, every poll also resends
     * the header.
     */
    private int retryCount = 0;
    /**
     * A null value means no reply yet, which keeps pollTask sending that query.
     */
    private byte[] lastBatteryFrame = null;
    private byte[] lastVersionFrame = null;
    private int state = 1;

    /**
     * The checks run in order and the first match wins; any model that falls to the last branch
     * also gets the scramble table.
     */
    public void updateEncodeTable() {
        if (BluetoothDeviceUtils.isKP20EW() ||
                BluetoothDeviceUtils.isKP20EB() ||
                BluetoothDeviceUtils.isKP20D() ||
                BluetoothDeviceUtils.isKP20DL()) {
            this.encodeTable = null;
        } else if (BluetoothDeviceUtils.isKpGroupB() ||
                BluetoothDeviceUtils.isKP20() ||
                BluetoothDeviceUtils.isKP40B2() ||
                BluetoothDeviceUtils.isKP40B1() ||
                BluetoothDeviceUtils.isKP40B()) {
            this.encodeTable = this.scrambleTable;
        } else if (BluetoothDeviceUtils.isKpGroupC()) {
            this.encodeTable = null;
        } else if (BluetoothDeviceUtils.isKpGroupD()) {
            this.encodeTable = this.scrambleTable;
        } else {
            this.encodeTable = this.scrambleTable;
        }
    }

    public void startPolling() {
        // Stopping first cancels any pending pollTask so repeated calls do not stack copies, and
        // it also resets the session state.
        stopPolling();
        updateEncodeTable();
        if (BluetoothDeviceUtils.isKpGroupA()) {
            sendFrame(ackFrame);
            sendBatteryQuery();
            sendVersionQuery();
            // The first poll runs after 500 ms; pollTask then reschedules itself every 1000 ms.
            ZApplication.runDelayed(pollTask, 500);
        }
    }

    public void stopPolling() {
        // Clearing lastFrame lets the next header reply capture levels again.
        this.lastFrame = null;
        this.lastBatteryFrame = null;
        this.lastVersionFrame = null;
        // Resets to slot 0 with byte 2 = 32, which is high nibble 2 and level 0.
        versionFrame[1] = 0;
        versionFrame[2] = 32;
        ZApplication.cancelRunnable(pollTask);
    }

    public void handleResponse(byte[] data) {
        // Replies of two bytes or fewer, and any device outside group A, are ignored.
        if (BluetoothDeviceUtils.isKpGroupA() && data != null && data.length > 2) {
            byte[] decoded = decode(data);
            LogUtils2.logInfo("PCHandleGattUtils", " -- 处理返回值: --------= " + HexUtils.toHexString(decoded));
            // 17, 33 and 49 are the first bytes of versionFrame, ackFrame and statusFrame.
            if (decoded[0] == 17) {
                if (BluetoothDeviceUtils.isKp50Name(AppState.userIdText) || !BluetoothDeviceUtils.isNotKp70Name(AppState.userIdText)) {
                    return;
                }
                // On a mismatch the header is resent, pushing the device back to the slot and
                // level held in versionFrame.
                boolean headerOk = processFrameHeader(decoded);
                if (!headerOk) {
                    sendHeader();
                }
            } else if (decoded[0] == 33) {
                if (BluetoothDeviceUtils.isKp50Name(AppState.userIdText) || !BluetoothDeviceUtils.isNotKp70Name(AppState.userIdText)) {
                    return;
                }
                // A matching ack resets retryCount, which stops pollTask from resending the
                // header.
                if (processFrameHeader(decoded)) {
                    retryCount = 0;
                } else {
                    sendHeader();
                }
            } else if (decoded[0] == 49) {
                // Status responses need no handling
            } else if (decoded[0] == batteryQueryFrame[0]) {
                if (!BluetoothDeviceUtils.isKp50Name(AppState.userIdText)) {
                    // Masking gives 0–255 rather than a negative value for bytes of 128 and above.
                    int battery = decoded[1] & 255;
                    BusProvider.post(new BatteryEvent(battery));
                    lastBatteryFrame = decoded;
                    LogUtils2.logInfo("PCHandleGattUtils-log-battery", battery + "");
                    if (BluetoothDeviceUtils.isKpGroupE() && decoded.length >= 8) {
                        LogUtils2.logInfo("PCHandleGattUtils-log-panel", HexUtils.toHexString(decoded) + "");
                        // Little-endian from bytes 6 and 7; e.g. 0x5E and 0x01 give 350, and
                        // calcBatteryLevel turns that into 2.
                        int battVal = ((decoded[7] & 255) << 8) | (decoded[6] & 255);
                        LogUtils2.logDebug("PCHandleGattUtils-log-intval", battVal + "");
                        int level = calcBatteryLevel(battVal);
                        LogUtils2.logDebug("PCHandleGattUtils-log-panel", level + "");
                        // The change event is posted only when the level actually differs.
                        if (GattManager.connectionFlag != level) {
                            GattManager.connectionFlag = level;
                            BusProvider.post(new BleINFChangeEvent());
                        }
                    }
                }
            } else if (decoded[0] == versionQueryFrame[0]) {
                int major = decoded[1] & 255;
                int minor = decoded[2] & 255;
                int patch = decoded[3] & 255;
                // Bytes 1, 2, 3 = 1, 2, 3 give "1.2.3"; only the patch part goes to
                // setFirmwareVersion.
                String versionName = major + "." + minor + "." + patch;
                if (decoded.length >= 8 && BluetoothDeviceUtils.isKp50Name(AppState.userIdText)) {
                    byte b1 = decoded[5];
                    byte b2 = decoded[6];
                    byte b3 = decoded[7];
                }
                if (BluetoothDeviceUtils.isNewGattConnect()) {
                    LogUtils2.logDebugMessage("initializeBluetoothModeSwitcher setFirmwareVersion");
                    FwTouchBleManager.getInstance().updateDeviceAddress(versionName);
                } else {
                    GattManager.versionName = versionName;
                    GattManager.getInstance().setFirmwareVersion(String.valueOf(patch));
                }
                BusProvider.post(new BleINFChangeEvent());
                lastVersionFrame = decoded;
            }
        }
    }

    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Ack polling and retry counting are skipped for the same names that handleResponse
            // skips.
            if (!BluetoothDeviceUtils.isKp50Name(AppState.userIdText) && BluetoothDeviceUtils.isNotKp70Name(AppState.userIdText)) {
                // Once three polls go by without a matching ack, every later poll resends the
                // header until one matches.
                if (retryCount >= 3) {
                    sendHeader();
                }
                retryCount++;
                sendFrame(ackFrame);
            }

            if (lastVersionFrame == null) {
                // The 50 ms sleep spaces out consecutive frames and blocks whichever thread runs
                // the task.
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendVersionQuery();
            }

            // Group E models re-query the battery on every poll; other models stop after the first
            // reply.
            if (lastBatteryFrame == null || BluetoothDeviceUtils.isKpGroupE()) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendBatteryQuery();
            }
            ZApplication.runDelayed(this, 1000L);
        }
    };

    /**
     * The division is integer division, so floor changes nothing and the result is battVal/350
     * rounded half up, plus 1; e.g. 0 gives 1 and 525 gives 3.
     */
    public int calcBatteryLevel(int battVal) {
        return (int) (Math.floor((double) ((battVal + 175) / 350)) + 1.0);
    }

    /**
     * The expected slot and level are read before the capture below, so the comparison uses
     * versionFrame as it stood. Only the low nibbles of bytes 1 and 2 are compared.
     */
    private boolean processFrameHeader(byte[] decoded) {
        int headerLow = decoded[1] & 0xF;
        int headerHigh = decoded[2] & 0xF;
        int[] expected = getHeaderVersion();

        if (lastFrame == null) {
            lastFrame = decoded;
            // Byte 3 carries both levels: e.g. 0x52 gives low level 2 and high level 5. The high
            // nibble of byte 1 selects which of them to apply.
            lowLevel = decoded[3] & 0xF;
            highLevel = (decoded[3] & 0xFF) >> 4;
            int slot = (decoded[1] & 0xFF) >> 4;
            setLevels(slot, slot == 0 ? lowLevel : highLevel);
            sendHeader();
        }
        return headerLow == expected[0] && headerHigh == expected[1];
    }

    public int[] getHeaderVersion() {
        // The slot is byte 1 unmasked, while the level is only the low nibble of byte 2.
        return new int[]{versionFrame[1], versionFrame[2] & 0xF};
    }

    /**
     * Any nonzero slot uses highLevel. The level is ORed into byte 2 while keeping its high
     * nibble, so it must fit in 4 bits. The header is always resent.
     */
    public int switchLevelSlot(int slot) {
        int level = slot == 0 ? lowLevel : highLevel;
        versionFrame[1] = (byte) slot;
        versionFrame[2] = (byte) (versionFrame[2] & 0xF0 | level);
        sendHeader();
        return level;
    }

    /**
     * Does nothing, and sends nothing, when the slot and level already match versionFrame.
     */
    public void setLevels(int slot, int level) {
        int[] current = getHeaderVersion();
        if (current[0] != slot || current[1] != level) {
            versionFrame[1] = (byte) (slot & 0xFF);
            versionFrame[2] = (byte) (versionFrame[2] & 0xF0 | level);
            if (slot == 0) {
                lowLevel = level;
            } else {
                highLevel = level;
            }
            sendHeader();
        }
    }

    public void sendHeader() {
        sendFrame(versionFrame);
    }

    public void sendStatusFrame() {
        // Copies the slot and level from versionFrame into the shared static statusFrame before
        // sending it.
        statusFrame[1] = versionFrame[1];
        statusFrame[2] = (byte) (versionFrame[2] & 0xF);
        sendFrame(statusFrame);
    }

    public void sendBatteryQuery() {
        sendFrame(batteryQueryFrame);
    }

    public void sendVersionQuery() {
        sendFrame(versionQueryFrame);
    }

    /**
     * After 100 ms, reposts the last battery reading; if no battery reply has arrived yet, nothing
     * is posted.
     */
    public void notifyBattery() {
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (lastBatteryFrame != null) {
                    int battery = lastBatteryFrame[1];
                    BusProvider.post(new BatteryEvent(battery));
                }
            }
        }, 100L);
    }

    /**
     * Logs the plain frame, then encodes it and routes it by connection type.
     */
    private void sendFrame(byte[] frame) {
        LogUtils2.logInfo("PCHandleGattUtils", " -- send 、、、、、 --------= " + HexUtils.toHexString(frame));
        byte[] cmd = encode(frame);
        if (BluetoothDeviceUtils.isNewGattConnect()) {
            FwTouchBleManager.getInstance().enqueuePcCommand(cmd);
        } else {
            GattManager.getInstance().sendNewHandleCommand(cmd);
        }
    }

    public byte[] encode(byte[] data) {
        // With a table set, the result is a new array where each byte i maps to encodeTable[i];
        // otherwise the input array itself is returned.
        if (data != null && data.length != 0 && encodeTable != null) {
            byte[] result = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                int value = data[i] & 255;
                result[i] = encodeTable[value];
            }
            return result;
        }
        return data;
    }

    // Reverse lookup in the encode table; bytes not found map to 0
    public byte[] decode(byte[] data) {
        // Null or empty input, or no table set, returns the input unchanged.
        if (data != null && data.length != 0 && encodeTable != null) {
            byte[] result = new byte[data.length];
            int i, j;
            for (i = 0; i < data.length; i++) {
                result[i] = 0;
                for (j = 0; j < encodeTable.length; j++) {
                    if (data[i] == encodeTable[j]) {
                        result[i] = (byte) (j & 255);
                        break;
                    }
                }
            }
            return result;
        }
        return data;
    }
}
