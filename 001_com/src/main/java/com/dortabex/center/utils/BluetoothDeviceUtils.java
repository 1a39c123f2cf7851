/*
 * Classifies the Bluetooth devices the scanner reports as connected and answers capability
 * questions about the current controller. The scan methods take the connected list from
 * BluetoothScanner and sort devices by name into vendor devices, entries of a fixed name list, and
 * generic input devices. Generic devices are checked against the system InputManager through
 * getInputDeviceType, and DeviceTypeUtils can override the class that check finds. Most predicates
 * hold no state of their own: they read AppState.userIdText and GattManager's mode, firmware, chip
 * and hardware values, so their answers are only as current as that shared state when they are
 * called. updateDeviceMode turns one of these predicates into a "deviceMode#N" action for
 * FloatWindowManager, and two helpers call the hidden removeBond and setPin device methods by
 * reflection.
 */
package com.dortabex.center.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.input.InputManager;
import android.text.TextUtils;
import android.view.InputDevice;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BetopDeviceInfo;
import com.dortabex.center.bean.DeviceInfo;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.device.DeviceAssistant;
import com.dortabex.center.fwTouch.support.FwTouchSupportManager;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.FloatWindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Only static members; the one mutable state is the name list and the two fixed debug records, all
 * built when the class loads.
 */
public class BluetoothDeviceUtils {

    /**
     * isKnownJoystickName matches entries by exact, case-sensitive equality. isBetopName rejects
     * these names even when they carry a vendor prefix, so getActiveDeviceInfo sends them down its
     * separate known-name branch.
     */
    private static List<String> knownDeviceNames = new ArrayList<>();

    /**
     * Returned as the same shared instance on every debug-mode call to getActiveDeviceInfo, so any
     * change a caller makes to it persists into later calls.
     */
    private static final BetopDeviceInfo joystickInfo = new BetopDeviceInfo();

    private static final BetopDeviceInfo keyboardInfo = new BetopDeviceInfo();

    static {
        // The two debug records get a name only and no address, so callers that read the address
        // get whatever BetopDeviceInfo defaults to.
        joystickInfo.setDeviceName("BETOP PC JOYSTICK");
        keyboardInfo.setDeviceName("BETOP PC KEYBOARD");
        // Filled once at class load. Lookup is a linear equality scan, so the order of entries
        // does not change any result.
        knownDeviceNames.add("BEITONG 2585NS BFM");
        knownDeviceNames.add("BETOP T6");
        knownDeviceNames.add("BTP-S3P1A BFM");
        knownDeviceNames.add("BEITONG V1NS BFM");
        knownDeviceNames.add("BEITONG PA1 BFM");
        knownDeviceNames.add("BTP-S3P8A BFM");
        knownDeviceNames.add("BTP-KP50A BFM");
        knownDeviceNames.add("BTP-HH10A BFM");
        knownDeviceNames.add("BTP-HH30A BFM");
        knownDeviceNames.add("BEITONG 2585NS BFM");
        knownDeviceNames.add("BTP-S3P1A BFM");
        knownDeviceNames.add("JZ-V4 BFM");
        knownDeviceNames.add("BEITONG V1NS BFM");
        knownDeviceNames.add("Xbox Wireless Controller");
    }

    // Prefers the remembered device, then the first Betop device found, then any other input device.
    public static BetopDeviceInfo getActiveDeviceInfo() {
        // Three candidates, returned in this priority: the device matching the remembered
        // identity, then the first vendor device seen, then the fallback generic or known-name
        // device.
        BetopDeviceInfo bd2585ns = null;
        BetopDeviceInfo bd2585nsInfo = null;
        BetopDeviceInfo otherDeviceInfo = null;
        // Debug mode skips the scan entirely: a lastErrorCode of 0 gives the joystick record, and
        // any other value gives the keyboard record.
        if (AppState.isDebugMode) {
            return AppState.lastErrorCode == 0 ? joystickInfo : keyboardInfo;
        }
        List<BluetoothDevice> devices = BluetoothScanner.getInstance().getConnectedDevices();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                String name = device.getName();
                // Devices with no name, and names containing " NFC" (with the leading space),
                // never become a candidate.
                if (TextUtils.isEmpty(name) || name.contains(" NFC")) {
                    continue;
                }
                // Vendor-named devices other than Q1 names, which getQ1DeviceInfo handles
                // separately, are the only ones that get an address, so only they can be matched
                // against the stored token.
                if (isBetopName(name) && !isKnownJoystickName(name) && !isQ1Name(name)) {
                    BetopDeviceInfo info = new BetopDeviceInfo();
                    info.setDeviceName(name.trim());
                    info.setAddress(device.getAddress());
                    // Only the first vendor device is kept as the fallback. Later vendor devices
                    // can still become the preferred match below.
                    if (bd2585nsInfo == null) {
                        bd2585nsInfo = info;
                    }
                    // When muted, the match is by name alone against lastPageName. Otherwise both
                    // the name must equal userIdText and the address must equal userToken. Because
                    // the assignment repeats on each match, the last matching device in the list
                    // wins.
                    if (AppState.isMuted) {
                        if (!TextUtils.isEmpty(AppState.lastPageName) && info.getDeviceName().equals(AppState.lastPageName)) {
                            bd2585ns = info;
                        }
                    } else if (info.getDeviceName().equals(AppState.userIdText) && info.getAddress().equals(AppState.userToken)) {
                        bd2585ns = info;
                    }
                } else if (isKnownJoystickName(name)) {
                    otherDeviceInfo = new BetopDeviceInfo();
                    otherDeviceInfo.setDeviceName(name.trim());
                    // The input lookup uses the untrimmed name, while DeviceTypeUtils gets the
                    // trimmed one. A positive DeviceTypeUtils value replaces the class from the
                    // input system.
                    int deviceClass = getInputDeviceType(device.getName());
                    if (DeviceTypeUtils.getDeviceType(name.trim()) > 0) {
                        deviceClass = DeviceTypeUtils.getDeviceType(name.trim());
                    }
                    otherDeviceInfo.setOtherDeviceClass(deviceClass);
                } else {
                    int deviceClass2 = getInputDeviceType(device.getName());
                    // A generic device is taken only if the input system classes it as non-zero,
                    // no fallback exists yet, and neither name filter matches (one filter is
                    // case-sensitive, the other lower-cases the name). So the first qualifying
                    // generic device is kept unless a known-name device comes later.
                    if (!(deviceClass2 == 0 || otherDeviceInfo != null || name.contains("HUAWEI WATCH") || name.toLowerCase().contains("xiaomi"))) {
                        otherDeviceInfo = new BetopDeviceInfo();
                        otherDeviceInfo.setDeviceName(name.trim());
                        if (DeviceTypeUtils.getDeviceType(name.trim()) > 0) {
                            deviceClass2 = DeviceTypeUtils.getDeviceType(name.trim());
                        }
                        otherDeviceInfo.setOtherDeviceClass(deviceClass2);
                    }
                }
            }
        }
        // With no connected devices, or none that qualify, all three candidates stay null and the
        // method returns null.
        if (bd2585ns != null) {
            return bd2585ns;
        }
        if (bd2585nsInfo != null) {
            return bd2585nsInfo;
        }
        return otherDeviceInfo;
    }

    /**
     * Searches the connected-and-bonded list instead of the plain connected list and returns the
     * first Q1-named device, with its trimmed name and address. Returns null when there is none.
     */
    public static BetopDeviceInfo getQ1DeviceInfo() {
        List<BluetoothDevice> devices = BluetoothScanner.getInstance().getConnectedBondedDevices();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                String name = device.getName();
                if (!TextUtils.isEmpty(name) && isQ1Name(name)) {
                    BetopDeviceInfo info = new BetopDeviceInfo();
                    info.setDeviceName(name.trim());
                    info.setAddress(device.getAddress());
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Applies the same classification as getActiveDeviceInfo to a single device, but with no
     * preference and no shared state. Names containing " NFC" are not skipped here, and known-list
     * names fall into the generic branch because isBetopName rejects them, so they need a non-zero
     * input type. Returns null for an empty name or an unqualified device.
     */
    public static BetopDeviceInfo buildDeviceInfo(BluetoothDevice device) {
        String name = device.getName();
        BetopDeviceInfo deviceInfo = null;
        if (!TextUtils.isEmpty(name)) {
            if (isBetopName(name) && !isQ1Name(name)) {
                deviceInfo = new BetopDeviceInfo();
                deviceInfo.setDeviceName(name.trim());
                deviceInfo.setAddress(device.getAddress());
            } else {
                int deviceClass = getInputDeviceType(device.getName());
                if (deviceClass != 0 && !name.contains("HUAWEI WATCH") && !name.toLowerCase().contains("xiaomi")) {
                    deviceInfo = new BetopDeviceInfo();
                    deviceInfo.setDeviceName(name.trim());
                    if (DeviceTypeUtils.getDeviceType(name.trim()) > 0) {
                        deviceClass = DeviceTypeUtils.getDeviceType(name.trim());
                    }
                    deviceInfo.setOtherDeviceClass(deviceClass);
                }
            }
        }
        return deviceInfo;
    }

    /**
     * Never returns null. The result is an empty list when the scanner reports nothing, and
     * otherwise keeps the scanner's order for the devices buildDeviceInfo accepts.
     */
    public static List<BluetoothDevice> getBetopDevices() {
        List<BluetoothDevice> devices = BluetoothScanner.getInstance().getConnectedDevices();
        List<BluetoothDevice> result = new ArrayList<>();
        if (devices != null && devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                if (buildDeviceInfo(device) != null) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    /**
     * Returns the first connected device whose name contains the argument as a substring. In debug
     * mode it returns null at once.
     */
    public static BluetoothDevice findDeviceByName(String name) {
        if (AppState.isDebugMode) {
            return null;
        }
        List<BluetoothDevice> devices = BluetoothScanner.getInstance().getConnectedDevices();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                String deviceName = device.getName();
                if (!TextUtils.isEmpty(deviceName) && deviceName.contains(name)) {
                    return device;
                }
            }
        }
        return null;
    }

    // Returns 0 if no matching gamepad/joystick/keyboard input device, 2 for an alphabetic keyboard, else 1.
    public static int getInputDeviceType(String name) {
        // The name must equal an input device's name exactly. A same-named device whose sources
        // include none of the three masks does not end the scan, so a later device with the same
        // name can still match. Each source constant is compared as a whole mask, so all of its
        // bits must be present.
        InputManager inputManager = (InputManager) ZApplication.getAppContext().getSystemService(Context.INPUT_SERVICE);
        int[] ids = inputManager.getInputDeviceIds();
        int i = 0;
        // A null id array returns 0 straight away. Otherwise the loop ends with 0 once the index
        // passes the last id.
        while (ids != null) {
            if (i >= ids.length) {
                return 0;
            }
            InputDevice inputDevice = inputManager.getInputDevice(ids[i]);
            if (name.equals(inputDevice.getName())) {
                int source = inputDevice.getSources();
                if ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK || (source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
                    // The literal 2 is the platform's alphabetic keyboard type, so a gamepad that
                    // reports a non-alphabetic keyboard type still yields 1.
                    if (inputDevice.getKeyboardType() != 2) {
                        return 1;
                    }
                    return 2;
                }
            }
            i++;
        }
        return 0;
    }

    /**
     * An entry can be null when the platform has no name for a bonded device. Any exception, such
     * as a missing adapter or a denied permission, is caught, and the names gathered before it are
     * returned.
     */
    public static List<String> getBondedDeviceNames() {
        List<String> bondedDeviceNames = new ArrayList<>();
        try {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    bondedDeviceNames.add(device.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bondedDeviceNames;
    }

    /**
     * Calls the hidden removeBond method by reflection. The three reflection failures give false,
     * while any other runtime exception, such as a cast failure or a null return, reaches the
     * caller.
     */
    public static boolean unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            return ((Boolean) m.invoke(device, (Object[]) null)).booleanValue();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes the bond of every bonded device whose name passes isBetopName, then reinitialises
     * StartupHelper.
     */
    public static boolean unpairBetopDevices() {
        boolean result = false;
        try {
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device != null && isBetopName(device.getName())) {
                        Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                        m.setAccessible(true);
                        // Only the last matching device's result is returned. An exception stops
                        // the loop, leaving the remaining devices bonded and returning the last
                        // value set. StartupHelper.init below runs in every case.
                        result = ((Boolean) m.invoke(device, (Object[]) null)).booleanValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StartupHelper.init();
        return result;
    }

    public static boolean isSpecialDeviceConnected() {
        // True when userIdText contains K1, belongs to the E family, or equals the PC keyboard
        // name exactly, or when selectedLevel is 2.
        if (isK1Contained() || isE1Family() || isPcKeyboard()) {
            return true;
        }
        if (AppState.selectedLevel == 2) {
            return true;
        }
        return false;
    }

    /**
     * The mode is 1 for a special device and 0 otherwise. With isClear set, mode 0 closes the
     * small keyboard view and mode 1 closes the small key view. The action is then sent either
     * way; for example, a userIdText containing K1 gives "deviceMode#1".
     */
    public static void updateDeviceMode(boolean isClear) {
        int deviceMode = 0;
        if (isSpecialDeviceConnected()) {
            deviceMode = 1;
        }
        if (isClear) {
            if (deviceMode == 0) {
                FloatWindowManager.getInstance().dismissSmallKeyBoardView();
            } else {
                FloatWindowManager.getInstance().dismissSmallKeyView();
            }
        }
        if (AppState.isDebugMode) {
            // In debug mode the sent mode ignores the device check: only lastErrorCode 1 sends
            // mode 1.
            if (AppState.lastErrorCode == 1) {
                FloatWindowManager.getInstance().sendAction("deviceMode#1");
            } else {
                FloatWindowManager.getInstance().sendAction("deviceMode#0");
            }
        } else {
            FloatWindowManager.getInstance().sendAction("deviceMode#" + deviceMode);
        }
    }

    public static boolean isBd3inConnected() {
        // hourCode is parsed as hexadecimal. Chip "02" needs at least 3, and chip "00" needs at
        // least 13. For example, "0D" (13) with chip "00" passes, while "05" with chip "00" fails.
        // A non-hex hourCode throws NumberFormatException to the caller.
        return PackageUtils.isPubgActive() && AppState.userIdText.contains("BD3IN") && !TextUtils.isEmpty(AppState.hourCode) && Integer.parseInt(AppState.hourCode, 16) >= 3 && ("02".equals(GattManager.chipNumber) || (Integer.parseInt(AppState.hourCode, 16) >= 13 && "00".equals(GattManager.chipNumber)));
    }

    public static boolean is2585N2SConnected() {
        return PackageUtils.isPubgActive() && AppState.userIdText.contains("2585N2S");
    }

    public static boolean isW1BfmConnected() {
        try {
            if (PackageUtils.isPubgActive() && AppState.userIdText.contains("W1 BFM")) {
                // Firmware is parsed as hexadecimal and must exceed 8 ("09" passes, "08" does
                // not), unless the hardware number is "0B". A parse failure is caught below and
                // yields false.
                return (!TextUtils.isEmpty(GattManager.firmwareVersion) && Integer.valueOf(GattManager.firmwareVersion, 16).intValue() > 8) || "0B".equals(GattManager.hardwareNumber);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isG1Connected() {
        return PackageUtils.isPubgActive() && AppState.userIdText.contains("G1");
    }

    public static boolean isH1Connected() {
        return PackageUtils.isPubgActive() && AppState.userIdText.contains("H1");
    }

    public static boolean isK1Upgraded() {
        // Needs userIdText to be exactly "K1", not merely to contain it, and an hourCode of at
        // least hex 13 ("0D"). Unlike the check above, a non-hex value throws here.
        return PackageUtils.isPubgActive() && AppState.userIdText.equals("K1") && !TextUtils.isEmpty(AppState.hourCode) && Integer.parseInt(AppState.hourCode, 16) >= 13;
    }

    public static boolean isFirmware0B() {
        if ("0B".equals(GattManager.getInstance().getHardwareNumber())) {
            return true;
        }
        return false;
    }

    public static boolean isDirectionMode() {
        // Modes 3 and 4 always count. Mode 0 counts only with " DIR" (leading space) in the name.
        // Otherwise FwTouch support decides, through isPcHandleDir.
        return GattManager.deviceMode == 4 || GattManager.deviceMode == 3 || (GattManager.deviceMode == 0 && AppState.userIdText.contains(" DIR")) || isPcHandleDir();
    }

    public static boolean isDIIMode() {
        // Mode 3 always counts; mode 0 counts only when the name contains "DII".
        if (GattManager.deviceMode == 3) {
            return true;
        }
        if (AppState.userIdText.contains("DII") && GattManager.deviceMode == 0) {
            return true;
        }
        return false;
    }

    public static boolean isSpecialSubClass() {
        int i = DeviceInfo.subClass;
        // True for subClass 1, 2, 3, 12 or 13, or for selectedLevel 3, whatever the subclass.
        return i == 1 || (i == 2 || i == 3 || i == 12 || i == 13 || AppState.selectedLevel == 3);
    }

    public static boolean isVirtualToggleOn() {
        // Applies only when no device name is stored. The preference defaults to true when unset.
        return TextUtils.isEmpty(AppState.userIdText) && DefaultPrefs.getInstance().getBoolean("virtual_toggle", true);
    }

    public static boolean isLowVersionK1W1() {
        // Only direction modes are checked here, and the mode-0 test looks for "DIR" without a
        // leading space. The tags are tested in the order K1, then W1, then 2585N2S, so a name
        // holding both K1 and W1 uses the K1 limit.
        if (GattManager.deviceMode == 3 || GattManager.deviceMode == 4 || (GattManager.deviceMode == 0 && AppState.userIdText.contains("DIR"))) {
            if (AppState.userIdText.contains("K1")) {
                // An empty firmware string counts as low. Firmware is hexadecimal: K1 is low up to
                // 15 ("0F"), so "10" (16) is not low. W1 is low up to 10 and 2585N2S up to 8. A
                // non-hex value throws.
                if (TextUtils.isEmpty(GattManager.firmwareVersion)) {
                    return true;
                }
                if (Integer.parseInt(GattManager.firmwareVersion, 16) <= 15) {
                    return true;
                }
                return false;
            } else if (AppState.userIdText.contains("W1")) {
                if (TextUtils.isEmpty(GattManager.firmwareVersion)) {
                    return true;
                }
                if (Integer.parseInt(GattManager.firmwareVersion, 16) <= 10) {
                    return true;
                }
                return false;
            } else if (AppState.userIdText.contains("BETOP 2585N2S")) {
                if (TextUtils.isEmpty(GattManager.firmwareVersion)) {
                    return true;
                }
                if (Integer.parseInt(GattManager.firmwareVersion, 16) <= 8) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public static boolean isW1Active() {
        // Uses the same mode rule as isK1Active, isK1Mode and is2585N2SMode: mode 3 or 4, or mode
        // 0 with "DIR" in the name.
        if (AppState.userIdText.contains("W1")) {
            if (GattManager.deviceMode == 3 || GattManager.deviceMode == 4) {
                return true;
            }
            if (GattManager.deviceMode == 0) {
                return AppState.userIdText.contains("DIR");
            }
            return false;
        }
        return false;
    }

    public static boolean isNameContainsW1() {
        // Matches case-insensitively, whereas isNameContainsH1 below is case-sensitive.
        if (AppState.userIdText.toLowerCase().contains("w1")) {
            return true;
        }
        return false;
    }

    public static boolean isNameContainsH1() {
        return AppState.userIdText.contains("H1");
    }

    public static boolean isNameContainsG1() {
        if (AppState.userIdText.toLowerCase().contains("g1")) {
            return true;
        }
        return false;
    }

    public static boolean isE1Family() {
        // A substring test, so any name containing E1, EA or E2 anywhere counts.
        // isSpecialDeviceConnected, isK1Dir, isK1Family and the firmware checks all depend on it.
        return AppState.userIdText.contains("E1") || AppState.userIdText.contains("EA") || AppState.userIdText.contains("E2");
    }

    public static boolean isEA() {
        if (AppState.userIdText.contains("EA")) {
            return true;
        }
        return false;
    }

    public static boolean isE2() {
        if (AppState.userIdText.contains("E2")) {
            return true;
        }
        return false;
    }

    public static boolean isBtpG3() {
        if (AppState.userIdText.contains("BTP-G3")) {
            return true;
        }
        return false;
    }

    public static boolean isBtpG3Sub12() {
        // Combines the BTP-G3 tag with subclass 12 from DeviceInfo.
        return isBtpG3() && DeviceInfo.subClass == 12;
    }

    public static boolean isK1Active() {
        if (AppState.userIdText.contains("K1")) {
            if (GattManager.deviceMode == 3 || GattManager.deviceMode == 4) {
                return true;
            }
            if (GattManager.deviceMode == 0) {
                return AppState.userIdText.contains("DIR");
            }
            return false;
        }
        return false;
    }

    public static boolean isBtpT1() {
        return AppState.userIdText.contains("BTP-T1");
    }

    public static boolean isBtpH2() {
        return AppState.userIdText.contains("BTP-H2");
    }

    public static boolean isBtpG2() {
        return AppState.userIdText.contains("BTP-G2");
    }

    public static boolean isBtpG2With01() {
        // The chip number must equal "01" exactly, read through the GattManager instance.
        String chip = GattManager.getInstance().getChipNumber();
        return AppState.userIdText.contains("BTP-G2") && "01".equals(chip);
    }

    public static boolean isBtpG2OrG3() {
        return isBtpG2With01() || isBtpG3();
    }

    public static boolean isE1DirMode() {
        // Mode 0 is not enough here: it needs mode 3 or 4, or one of the two exact names,
        // including their trailing space.
        if (!isE1Family()) {
            return false;
        }
        if (GattManager.deviceMode == 4 || GattManager.deviceMode == 3) {
            return true;
        }
        return "BETOP E1 DIR ".equals(AppState.userIdText) || "BETOP EA DIR ".equals(AppState.userIdText);
    }

    public static boolean isK1Dir() {
        // Any E-family name returns true whatever the mode. K1 needs the leading space (" K1") and
        // then the usual mode rule.
        if (AppState.userIdText.contains("E1") || AppState.userIdText.contains("EA") || AppState.userIdText.contains("E2")) {
            return true;
        }
        if (AppState.userIdText.contains(" K1")) {
            if (GattManager.deviceMode == 3 || GattManager.deviceMode == 4) {
                return true;
            }
            if (GattManager.deviceMode == 0) {
                return AppState.userIdText.contains("DIR");
            }
            return false;
        }
        return false;
    }

    public static boolean isK1Family() {
        // True for any E-family name or any name containing K1, with no mode or firmware
        // condition.
        if (AppState.userIdText.contains("E1") || AppState.userIdText.contains("EA") || AppState.userIdText.contains("E2")) {
            return true;
        }
        if (AppState.userIdText.contains("K1")) {
            return true;
        }
        return false;
    }

    public static boolean isBd3inWith02() {
        // The chip is read through the GattManager instance and must equal "02" exactly.
        return AppState.userIdText.contains("BD3IN") && "02".equals(GattManager.getInstance().getChipNumber());
    }

    public static boolean isBd3s() {
        return AppState.userIdText.contains("BD3S");
    }

    public static boolean isBd3sn() {
        return AppState.userIdText.contains("BD3SN");
    }

    public static boolean isA1N2() {
        return AppState.userIdText.contains("A1N2");
    }

    public static boolean isA1N3() {
        return AppState.userIdText.contains("A1N3");
    }

    public static boolean is2650NS() {
        return AppState.userIdText.contains("2650NS");
    }

    public static boolean isA2P3A() {
        return AppState.userIdText.contains("A2P3A");
    }

    public static boolean isKP40A() {
        return AppState.userIdText.contains("KP40A");
    }

    public static boolean isKP40B() {
        return AppState.userIdText.contains("KP40B");
    }

    public static boolean isKP40B1() {
        return AppState.userIdText.contains("KP40B1");
    }

    public static boolean isKP40B2() {
        return AppState.userIdText.contains("KP40B2");
    }

    public static boolean isKP40D() {
        return AppState.userIdText.contains("KP40D");
    }

    public static boolean isKP40DK() {
        return AppState.userIdText.contains("KP40DK");
    }

    public static boolean isKP40DF() {
        return AppState.userIdText.contains("KP40DF");
    }

    public static boolean isKP20() {
        return AppState.userIdText.contains("KP20");
    }

    public static boolean isKP20D() {
        return AppState.userIdText.contains("KP20D");
    }

    public static boolean isKP20DL() {
        return AppState.userIdText.contains("KP_20DL");
    }

    public static boolean isKP20EW() {
        return AppState.userIdText.contains("KP20EW");
    }

    public static boolean isKP20EB() {
        return AppState.userIdText.contains("KP20EB");
    }

    public static boolean isKP50BBfm() {
        return AppState.userIdText.contains("KP50B BFM");
    }

    public static boolean isKP50C() {
        return AppState.userIdText.contains("KP50C");
    }

    public static boolean isKP70A() {
        return AppState.userIdText.contains("KP70A");
    }

    public static boolean isPG01A() {
        return AppState.userIdText.contains("PG01A");
    }

    public static boolean isKP70A1() {
        return AppState.userIdText.contains("KP70A1");
    }

    public static boolean isKP70C1() {
        return AppState.userIdText.contains("KP70C1");
    }

    public static boolean isKP70C2() {
        return AppState.userIdText.contains("KP70C2");
    }

    public static boolean isT9() {
        // Unlike most checks here, this one tolerates a null userIdText and returns false for it.
        return AppState.userIdText != null && AppState.userIdText.contains("T9");
    }

    public static boolean isT6P2A() {
        return AppState.userIdText != null && AppState.userIdText.contains("T6P2A");
    }

    public static boolean isBat3s() {
        return AppState.userIdText.contains("BAT3S");
    }

    public static boolean isBd3in() {
        return AppState.userIdText.contains("BD3IN");
    }

    public static boolean isBd3nh() {
        // Firmware is hexadecimal and must exceed 12, so "0D" passes and "0C" does not. A non-hex
        // value throws.
        return PackageUtils.isPubgActive() && AppState.userIdText.contains("BD3NH") && !TextUtils.isEmpty(GattManager.firmwareVersion) && Integer.valueOf(GattManager.firmwareVersion, 16).intValue() > 12;
    }

    /**
     * getDeclaredMethod sees only methods declared directly on btClass, so btClass must be the
     * class that declares setPin. Although the method declares Exception, every exception is
     * caught inside it.
     */
    public static boolean setBluetoothPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String pin) throws Exception {
        try {
            // The result is false when the reflective setPin call fails, and true otherwise.
            // The PIN is encoded with the platform default charset.
            btClass.getDeclaredMethod("setPin", new Class[]{byte[].class}).invoke(btDevice, new Object[]{pin.getBytes()});
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isAx1OrN2Bfm() {
        // Exact equality, so a name with extra text or different spacing does not match.
        return "BETOP 2585N2 BFM".equals(AppState.userIdText) || "BETOP AX1 BFM".equals(AppState.userIdText);
    }

    public static boolean isK1Contained() {
        // Same substring test as isK1Family's second step, but without the E-family case.
        return AppState.userIdText.contains("K1");
    }

    public static boolean isK1Mode() {
        if (AppState.userIdText.contains("K1")) {
            if (GattManager.deviceMode == 3 || GattManager.deviceMode == 4) {
                return true;
            }
            if (GattManager.deviceMode == 0) {
                return AppState.userIdText.contains("DIR");
            }
            return false;
        }
        return false;
    }

    public static boolean isPcKeyboard() {
        return "BETOP PC KEYBOARD".equals(AppState.userIdText);
    }

    public static boolean is2585N2SMode() {
        if (AppState.userIdText.contains("BETOP 2585N2S")) {
            if (GattManager.deviceMode == 3 || GattManager.deviceMode == 4) {
                return true;
            }
            if (GattManager.deviceMode == 0) {
                return AppState.userIdText.contains("DIR");
            }
            return false;
        }
        return false;
    }

    public static boolean isFirmwareSupported() {
        // Returns false when the name or firmware is empty. Firmware is parsed as hexadecimal, and
        // a non-hex value throws NumberFormatException.
        String deviceName = AppState.userIdText;
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        String firmwareVer = GattManager.getInstance().getFirmwareVersion();
        if (TextUtils.isEmpty(firmwareVer)) {
            return false;
        }
        Integer firmwareVersion = Integer.valueOf(firmwareVer, 16);
        // W1 at 13 or above, or 2585N2S at 12 or above, passes at once. Otherwise the list below
        // decides, where K1 needs 18 ("12"), so "11" (17) fails. BD3IN needs chip "02" and at
        // least 5, and the other tags pass whatever their firmware.
        if (!deviceName.contains("W1") || firmwareVersion.intValue() < 13) {
            if (!deviceName.contains("BETOP 2585N2S") || firmwareVersion.intValue() < 12) {
                return (deviceName.contains("K1") && firmwareVersion.intValue() >= 18) || isBtpH2() || (isBd3inWith02() && firmwareVersion.intValue() >= 5) || isBd3sn() || isBd3s() || isBat3s() || isBtpG2() || isNameContainsG1() || isNameContainsH1() || isBtpT1() || isBtpG3();
            }
            return true;
        }
        return true;
    }

    /**
     * Same empty-value and parse rules as isFirmwareSupported. The passing set differs, though:
     * the K1, G1, H1, T1 and G2 terms are absent, and any E-family name passes.
     */
    public static boolean isFirmwareSupportedAlt() {
        String deviceName = AppState.userIdText;
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        String firmwareVer = GattManager.getInstance().getFirmwareVersion();
        if (TextUtils.isEmpty(firmwareVer)) {
            return false;
        }
        Integer firmwareVersion = Integer.valueOf(firmwareVer, 16);
        if ((deviceName.contains("W1") && firmwareVersion.intValue() >= 13) || ((deviceName.contains("BETOP 2585N2S") && firmwareVersion.intValue() >= 12) || isBtpH2() || (isBd3inWith02() && firmwareVersion.intValue() >= 5) || isBd3sn() || isBd3s() || isBat3s() || isBtpG3() || deviceName.contains("E1") || deviceName.contains("EA") || deviceName.contains("E2"))) {
            return true;
        }
        return false;
    }

    /**
     * E2 passes with no firmware check. Other E-family names need hex firmware of at least 9, and
     * an empty value fails.
     */
    public static boolean isHighFirmwareVersion() {
        if (isE2()) {
            return true;
        }
        if (isE1Family()) {
            String firmwareVer = GattManager.getInstance().getFirmwareVersion();
            if (TextUtils.isEmpty(firmwareVer)) {
                return false;
            }
            if (Integer.valueOf(firmwareVer, 16).intValue() >= 9) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean isBetopName(String deviceName) {
        boolean isBetopName;
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        // Case-sensitive substring test for the three vendor prefixes. Names on the known list are
        // rejected even when they carry a prefix.
        if (!deviceName.contains("BTP") && !deviceName.contains("BETOP") && !deviceName.contains("BEITONG")) {
            isBetopName = false;
        } else {
            isBetopName = true;
        }
        if (isKnownJoystickName(deviceName)) {
            return false;
        }
        return isBetopName;
    }

    public static boolean isKnownProductName(String deviceName) {
        // All tests are substrings. Once the name is non-empty, a true isPcDevice makes the result
        // true whatever the name says.
        return !TextUtils.isEmpty(deviceName) && (deviceName.contains("A1N2") || deviceName.contains("A1N3") || deviceName.contains("2650NS") || deviceName.contains("T9") || deviceName.contains("T6P2A") || deviceName.contains("A2P3A") || deviceName.contains("KP_20DL") || deviceName.contains("KP20D") || deviceName.contains("KP20") || deviceName.contains("KP40A") || deviceName.contains("KP40B1") || deviceName.contains("KP40B2") || deviceName.contains("KP40B") || deviceName.contains("KP40DK") || deviceName.contains("KP40DF") || deviceName.contains("KP40D") || deviceName.contains("KP50B") || deviceName.contains("KP50C") || deviceName.contains("KP70A") || deviceName.contains("KP70A1") || deviceName.contains("KP70C1") || deviceName.contains("KP70C2") || deviceName.contains("PG01A") || DeviceAssistant.getInstance().isPcDevice());
    }

    public static boolean isKnownJoystickName(String deviceName) {
        // Exact, case-sensitive comparison, so a trimmed or case-changed name does not match. A
        // null name returns false.
        for (int i = 0; i < knownDeviceNames.size(); i++) {
            if (knownDeviceNames.get(i).equals(deviceName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isQ1Name(String deviceName) {
        // Matches the Q1 tag anywhere in the name; an empty or null name gives false.
        return !TextUtils.isEmpty(deviceName) && deviceName.contains("BEITONG Q1");
    }

    public static boolean isKpGroupA() {
        // Group A includes all of group B through the last term, so every name in B is also in A.
        return isKP40A() || isKP20() || isKP40B2() || isKP40B1() || isKP40B() || isKP20D() || isKP50BBfm() || isKP50C() || isKpGroupB();
    }

    public static boolean isKpGroupB() {
        return isKP70A1() || isKP70A() || isKP70C1() || isKP70C2() || isKP40DK() || isKP40DF() || isKP40D() || isKP20DL() || isKP20D() || isPG01A() || DeviceAssistant.getInstance().isPcDevice();
    }

    public static boolean isKp50Name(String deviceName) {
        return deviceName.contains("KP50B") || deviceName.contains("KP50C");
    }

    public static boolean isNotKp70Name(String deviceName) {
        // True only when none of the listed tags is present and isNewWebAddressDevice is false. A
        // null name throws.
        return !deviceName.contains("KP70A1") && !deviceName.contains("KP70A") && !deviceName.contains("KP70C1") && !deviceName.contains("KP70C2") && !deviceName.contains("KP_20DL") && !deviceName.contains("KP20D") && !deviceName.contains("KP40DK") && !deviceName.contains("KP40DF") && !deviceName.contains("KP40D") && !deviceName.contains("PG01A") && !DeviceAssistant.getInstance().isNewWebAddressDevice();
    }

    public static boolean isKpGroupC() {
        // Because of the last term, the result is true for every device except a PC device without
        // face-shell support, whatever its name.
        return isKP50BBfm() || isKP50C() || isKP70A1() || isKP70A() || isKP70C1() || isKP70C2() || isKP40DK() || isKP40DF() || isKP40D() || isPG01A() || !(DeviceAssistant.getInstance().isPcDevice() && !DeviceAssistant.getInstance().isSupportFaceShell());
    }

    public static boolean isKpGroupD() {
        // The last term is the complement of group C's last term: a PC device without face-shell
        // support.
        return isKP40A() || isKP20() || isKP40B2() || isKP40B1() || isKP40B() || (DeviceAssistant.getInstance().isPcDevice() && !DeviceAssistant.getInstance().isSupportFaceShell());
    }

    public static boolean isKpGroupE() {
        // Face-shell support alone makes this true, whatever the stored name.
        return isKP70A1() || isKP70A() || isKP70C1() || isKP70C2() || isKP40DK() || isKP40DF() || isKP40D() || DeviceAssistant.getInstance().isSupportFaceShell();
    }

    public static boolean isPcHandleDir() {
        // Logs and then returns isSupportFwTouch, which queries the support manager a second time.
        LogUtils2.logDebug("FwMp-LOG isPcHandleDir: " + isSupportFwTouch());
        return isSupportFwTouch();
    }

    public static boolean isSupportFwTouch() {
        // The support manager is queried twice, once for the log line and once for the result, so
        // the two can differ if support changes between the calls.
        LogUtils2.logDebug("FwMp-LOG isSupportFwTouch: " + FwTouchSupportManager.getInstance().isAnySupportedWithTag());
        return FwTouchSupportManager.getInstance().isAnySupportedWithTag();
    }

    public static boolean isNewGattConnect() {
        // Uses the untagged isAnySupported, unlike isSupportFwTouch, which uses the tagged
        // variant.
        LogUtils2.logDebug("FwMp-LOG isNewGattConnectDevice: " + FwTouchSupportManager.getInstance().isAnySupported());
        return FwTouchSupportManager.getInstance().isAnySupported();
    }

    // The device checks under the names other callers use.

    public static boolean isSupportedDeviceName(String name) {
        return isKnownProductName(name);
    }

    public static boolean isKnownGamepadName(String name) {
        return isKnownJoystickName(name);
    }

    public static boolean isSupportedGamepadName(String name) {
        return isKnownJoystickName(name);
    }

    public static boolean isControllerName(String name) {
        return isBetopName(name);
    }

    public static java.util.List<BluetoothDevice> getControllerDevices() {
        return getBetopDevices();
    }

    public static boolean isDeviceConnected() {
        // A device counts as connected purely because userIdText is non-empty; nothing is asked of
        // the Bluetooth stack here.
        return !TextUtils.isEmpty(AppState.userIdText);
    }

    public static boolean isBleConnected() {
        return isDeviceConnected();
    }

    public static boolean isGattMode() {
        // Returns isFirmwareSupported, so the same rules apply: empty values give false and
        // non-hex firmware throws.
        return isFirmwareSupported();
    }

    public static boolean needsTemplateConversion() {
        return isDirectionMode();
    }

    public static boolean needConvertTemplate() {
        return isDirectionMode();
    }

    public static boolean isFpsKeyboard() {
        return isE1Family();
    }

    public static boolean isKeyboardMode() {
        return isE1Family();
    }

    public static boolean supportsWeapons() {
        // True in any direction mode, or whenever FwTouch support is reported.
        return isDirectionMode() || isSupportFwTouch();
    }

    public static boolean isDirectDownloadSupported() {
        return isE1Family();
    }
}
