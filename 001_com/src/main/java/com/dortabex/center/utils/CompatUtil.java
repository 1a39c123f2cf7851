package com.dortabex.center.utils;

/**
 * DeviceUtils under the names KeyAdapterView1 and KeyAdapterView2 use: the compatible layout is
 * the direction mode's.
 */
public class CompatUtil extends DeviceUtils {

    public static boolean isCompatMode() {
        return isDirectMode();
    }

    public static boolean isMultiKeyUnsupported() {
        return isDirectMode();
    }

    public static boolean shouldConvert() {
        return needsTemplateConversion();
    }

    public static boolean shouldConvertTemplate() {
        return needsTemplateConversion();
    }

    public static boolean isTeamEnabled() {
        return isTeamModeSupported();
    }
}
