package com.dortabex.center.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells the vendor ROM from its system properties and the build's brand, for the places where a
 * ROM needs its own window type, permission check or status bar size.
 */
public class RomUtils {

    private static final String KEY_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_EMUI = "ro.build.version.emui";
    private static final String KEY_VIVO = "ro.vivo.os.version";
    private static final String KEY_OPPO = "ro.build.version.opporom";
    private static final String KEY_ONEPLUS = "ro.rom.version";

    /**
     * android.os.SystemProperties.get through reflection; "" when the property is unset or cannot
     * be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean brandIs(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI));
    }

    public static boolean isMiuiRom() {
        return isMiui();
    }

    public static boolean isHuaweiRom() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_EMUI)) || brandIs("HUAWEI", "HONOR");
    }

    public static boolean isVivoRom() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_VIVO)) || brandIs("vivo");
    }

    public static boolean isColorOsRom() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_OPPO)) || brandIs("OPPO", "realme");
    }

    public static boolean isOnePlusRom() {
        return brandIs("OnePlus") || getSystemProperty(KEY_ONEPLUS).toLowerCase().contains("oneplus");
    }

    public static boolean isFlymeRom() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * The ROM's own version: the MIUI, EMUI, Funtouch or ColorOS version property, else the build
     * display id.
     */
    public static String getRomVersion() {
        for (String key : new String[]{KEY_MIUI, KEY_EMUI, KEY_VIVO, KEY_OPPO}) {
            String value = getSystemProperty(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return Build.DISPLAY;
    }

    public static String getUiVersion() {
        return getRomVersion();
    }

    /**
     * ColorOS drops TYPE_PHONE overlays above API 23 as vivo does, so its floating windows use
     * TYPE_PRIORITY_PHONE.
     */
    public static boolean isSpecialRom() {
        return isColorOsRom();
    }

    public static boolean needsPhoneWindowType() {
        return isSpecialRom();
    }

    public static boolean needsPriorityPhoneType() {
        return isSpecialRom();
    }

    public static boolean isRestrictedRom() {
        return isSpecialRom();
    }

    public static boolean checkRom() {
        return isSpecialRom();
    }

    /**
     * MIUI keeps its own op (10021) for pop-ups and background starts, which the permission
     * checkers read; other ROMs need no such check.
     */
    public static boolean needsOpCheck() {
        return isMiui();
    }

    public static boolean isCustomRom() {
        return isMiui();
    }
}
