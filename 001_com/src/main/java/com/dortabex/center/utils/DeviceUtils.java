package com.dortabex.center.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BetopDeviceInfo;
import com.dortabex.center.ui.gatt.GattManager;

/**
 * The phone, its ROM and the connected controller, under the names the screens use. Phone facts
 * come from Build and DeviceInfo2, ROM facts from RomUtils, and controller facts from
 * BluetoothDeviceUtils and GattManager.
 */
public class DeviceUtils {

    // ---- the phone ----

    public static String getBrand() {
        return DeviceInfo2.getManufacturer();
    }

    public static String getManufacturer() {
        return DeviceInfo2.getManufacturer();
    }

    public static String getDeviceBrand() {
        return DeviceInfo2.getManufacturer();
    }

    public static String getDeviceType() {
        return DeviceInfo2.getManufacturer();
    }

    public static String getModel() {
        return DeviceInfo2.getModel();
    }

    public static String getDeviceModel() {
        return DeviceInfo2.getModel();
    }

    public static String getModelName() {
        return DeviceInfo2.getModel();
    }

    public static String getDeviceName() {
        return DeviceInfo2.getModel();
    }

    /**
     * The ROM's name as ApiClient names it for the activation tutorials, else the manufacturer.
     */
    public static String getSystemName() {
        if (isColorOs()) {
            return "ColorOS";
        } else if (isHuawei() || isHonor()) {
            return "EMUI";
        } else if (isVivo()) {
            return "Funtouch OS";
        } else if (isMeizu()) {
            return "Flyme";
        } else if (isMiui()) {
            return "MIUI";
        }
        return Build.MANUFACTURER;
    }

    public static String getSystemVersion() {
        return RomUtils.getRomVersion();
    }

    /**
     * A system property, or null when it is unset.
     */
    public static String getSystemProperty(String key) {
        String value = RomUtils.getSystemProperty(key);
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * The device id the telephony service gives; "" without the permission or a phone.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isTablet() {
        return (ZApplication.getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLargeScreen() {
        return isTablet();
    }

    public static boolean isRooted() {
        return RootChecker.isDeviceRooted(ZApplication.getAppContext());
    }

    /**
     * MediaTek phones answer the controller and the inject server more slowly, so they wait longer.
     */
    public static boolean isSlowDevice() {
        return PackageUtils.isMediaTekDevice();
    }

    // ---- the ROM ----

    public static boolean isMiui() {
        return RomUtils.isMiui();
    }

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHonor() {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isVivo() {
        return RomUtils.isVivoRom();
    }

    public static boolean isOppo() {
        return RomUtils.isColorOsRom();
    }

    public static boolean isColorOs() {
        return RomUtils.isColorOsRom();
    }

    public static boolean isMeizu() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER) || RomUtils.isFlymeRom();
    }

    public static boolean isZuk() {
        return "ZUK".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * EMUI lets adb inject input only while "usb_conn_prompt" is on as well.
     */
    public static boolean needsUsbConnPrompt() {
        return isHuawei() || isHonor();
    }

    public static boolean requiresUsbConnPrompt() {
        return needsUsbConnPrompt();
    }

    public static boolean isPlatformA() {
        return needsUsbConnPrompt();
    }

    /**
     * MIUI lets adb inject input only when "persist.security.adbinput" is above 0.
     */
    public static boolean needsAdbInputPermission() {
        return isMiui();
    }

    public static boolean usesAdbInputProperty() {
        return needsAdbInputPermission();
    }

    public static boolean isPlatformB() {
        return needsAdbInputPermission();
    }

    /**
     * ColorOS and Funtouch keep adb only in a file or photo transfer USB mode.
     */
    public static boolean needsUsbTransferMode() {
        return isColorOs() || isVivo();
    }

    public static boolean usesUsbStateProperty() {
        return needsUsbTransferMode();
    }

    public static boolean isPlatformD() {
        return needsUsbTransferMode();
    }

    /**
     * MIUI, ColorOS and Funtouch block activity starts from the background, so the app's task is
     * moved to the front first.
     */
    public static boolean isBackgroundStartBlocked() {
        return isMiui();
    }

    public static boolean isTaskMoveRequired() {
        return isColorOs();
    }

    public static boolean isLauncherRestricted() {
        return isVivo();
    }

    // ---- the connected controller ----

    public static BluetoothDevice getDevice() {
        return BluetoothDeviceUtils.findDeviceByName(AppState.userIdText);
    }

    public static BetopDeviceInfo getConnectedDevice() {
        return BluetoothDeviceUtils.getActiveDeviceInfo();
    }

    public static String getConnectedDeviceName(Context context) {
        return AppState.userIdText;
    }

    public static boolean isConnectedDevice() {
        return !TextUtils.isEmpty(AppState.userIdText);
    }

    public static boolean isGamepadConnected() {
        return isConnectedDevice();
    }

    public static boolean isKnownDevice(String name) {
        return BluetoothDeviceUtils.isKnownProductName(name);
    }

    /**
     * Keyboards and the fw-touch pads report a version name rather than a hex number.
     */
    public static boolean usesFirmwareVersionName(String name) {
        return name != null && (name.contains("KP") || name.contains("KEYBOARD"));
    }

    public static boolean isW1() {
        return BluetoothDeviceUtils.isNameContainsW1();
    }

    public static boolean isLowPowerW1() {
        return BluetoothDeviceUtils.isFirmware0B();
    }

    public static boolean isNewBd3() {
        return BluetoothDeviceUtils.isBd3inWith02();
    }

    public static boolean isG1() {
        return BluetoothDeviceUtils.isNameContainsG1();
    }

    public static boolean isH1() {
        return BluetoothDeviceUtils.isNameContainsH1();
    }

    public static boolean isK1() {
        return BluetoothDeviceUtils.isK1Contained();
    }

    public static boolean isE1() {
        return BluetoothDeviceUtils.isE1Family();
    }

    public static boolean isE2() {
        return BluetoothDeviceUtils.isE2();
    }

    public static boolean isEa() {
        return BluetoothDeviceUtils.isEA();
    }

    public static boolean isT1() {
        return BluetoothDeviceUtils.isBtpT1();
    }

    public static boolean isBd3sn() {
        return BluetoothDeviceUtils.isBd3sn();
    }

    public static boolean isBd3s() {
        return BluetoothDeviceUtils.isBd3s();
    }

    public static boolean isH2() {
        return BluetoothDeviceUtils.isBtpH2();
    }

    public static boolean isG2() {
        return BluetoothDeviceUtils.isBtpG2();
    }

    public static boolean isG3() {
        return BluetoothDeviceUtils.isBtpG3();
    }

    public static boolean isBat3s() {
        return BluetoothDeviceUtils.isBat3s();
    }

    public static boolean isA1n2() {
        return BluetoothDeviceUtils.isA1N2();
    }

    public static boolean isA1n3() {
        return BluetoothDeviceUtils.isA1N3();
    }

    public static boolean is2650ns() {
        return BluetoothDeviceUtils.is2650NS();
    }

    public static boolean isG2tlDevice() {
        return BluetoothDeviceUtils.isBtpG2OrG3();
    }

    // ---- the controller's mode ----

    /**
     * The DII (iOS) mode, as CheckGameOpenDialog reads it.
     */
    public static boolean isIosMode() {
        return BluetoothDeviceUtils.isDIIMode();
    }

    /**
     * The direction (mapping) mode.
     */
    public static boolean isMappingMode() {
        return BluetoothDeviceUtils.isDirectionMode();
    }

    public static boolean isRestrictedMode() {
        return BluetoothDeviceUtils.isDirectionMode();
    }

    public static boolean isInjectMode() {
        return BluetoothDeviceUtils.isDirectionMode();
    }

    public static boolean isGamepadMode() {
        return !BluetoothDeviceUtils.isDirectionMode() && !BluetoothDeviceUtils.isDIIMode();
    }

    /**
     * The firmware can switch modes over GATT.
     */
    public static boolean canSwitchMode() {
        return BluetoothDeviceUtils.isFirmwareSupported();
    }

    public static boolean isGattMode() {
        return BluetoothDeviceUtils.isFirmwareSupported();
    }

    /**
     * E1-family keyboards launch the game at once.
     */
    public static boolean isDirectLaunchDevice() {
        return BluetoothDeviceUtils.isE1Family();
    }

    public static boolean isSpecialDevice() {
        return BluetoothDeviceUtils.isSpecialDeviceConnected();
    }

    public static boolean isModeDialogDevice() {
        return BluetoothDeviceUtils.isSpecialSubClass();
    }

    public static boolean isCustomDevice() {
        return BluetoothDeviceUtils.isSpecialSubClass();
    }

    /**
     * Android 12 keeps the inject server from starting behind a game, so it starts first.
     */
    public static boolean needsForegroundInject() {
        return Build.VERSION.SDK_INT >= 31;
    }

    /**
     * Fw-touch pads switch mode without a Bluetooth restart.
     */
    public static boolean isSupportedDevice() {
        return BluetoothDeviceUtils.isSupportFwTouch();
    }

    public static boolean isPlatformJ() {
        return BluetoothDeviceUtils.isSupportFwTouch();
    }

    public static boolean isDelayedDevice() {
        return BluetoothDeviceUtils.isSupportFwTouch();
    }

    public static boolean isPcChannel() {
        return BluetoothDeviceUtils.isPcHandleDir();
    }

    public static boolean needsTemplateConversion() {
        return BluetoothDeviceUtils.isDirectionMode();
    }

    public static boolean needConvertTemplate() {
        return needsTemplateConversion();
    }

    /**
     * KeyAdapterView's layouts: 4 virtual keys (no controller), 2 the team layout of the special
     * subclasses, 3 the direction mode, else 1.
     */
    public static boolean isMode4() {
        return BluetoothDeviceUtils.isVirtualToggleOn();
    }

    public static boolean isMode2() {
        return BluetoothDeviceUtils.isSpecialSubClass();
    }

    public static boolean isMode3() {
        return BluetoothDeviceUtils.isDirectionMode();
    }

    public static boolean isTeamDevice() {
        return BluetoothDeviceUtils.isSpecialSubClass();
    }

    public static boolean isTeamMode() {
        return GattManager.deviceMode == 3;
    }

    public static boolean isTeamModeSupported() {
        return isLargeScreen();
    }

    public static boolean hidesRightRocker() {
        return BluetoothDeviceUtils.isDirectionMode();
    }

    public static boolean supportsCombination() {
        return BluetoothDeviceUtils.isFirmwareSupported();
    }

    public static boolean supportsSmartMode() {
        return BluetoothDeviceUtils.isFirmwareSupported();
    }

    public static boolean isWeaponsMgrEnabled() {
        return BluetoothDeviceUtils.isDirectionMode() || BluetoothDeviceUtils.isSupportFwTouch();
    }
    public static boolean isWiredConnected() {
        return isConnectedDevice();
    }

    public static boolean needShowTip() {
        return BluetoothDeviceUtils.isDirectionMode();
    }

    public static boolean isTargetDevice() {
        return BluetoothDeviceUtils.isE1Family();
    }

    public static boolean isWatchFightDisabled() {
        return BluetoothDeviceUtils.isE1Family();
    }

    public static boolean isSlideDiscEnabled() {
        return BluetoothDeviceUtils.isFirmwareSupported();
    }

    public static boolean isSingleScreen() {
        return BluetoothDeviceUtils.isSpecialSubClass();
    }

    public static boolean isInputRefreshEnabled() {
        return BluetoothDeviceUtils.isNewGattConnect();
    }

    public static boolean isSpecialScreen() {
        return ScreenUtils.isTallScreen();
    }
}
