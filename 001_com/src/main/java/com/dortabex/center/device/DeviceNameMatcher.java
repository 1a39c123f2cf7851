/*
 * Decides whether a profile key names the current device by extracting a model token from
 * AppState.userIdText and comparing it exactly to the key.
 */
package com.dortabex.center.device;

import android.text.TextUtils;

import com.dortabex.center.application.AppState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceNameMatcher {
    // 判断给定设备名是否与当前设备匹配
    public static boolean matchesCurrentDevice(String deviceName) {
        String currentName = extractDeviceName(AppState.userIdText);
        return !TextUtils.isEmpty(deviceName) && deviceName.equals(currentName);
    }

    // 从原始字符串中提取设备名
    private static String extractDeviceName(String input) {
        if (input == null || input.trim().isEmpty()) {
            return null;
        }
        Pattern pattern = Pattern.compile("(BTP|BETOP|BEITONG)\\-([^\\s]+)");
        Matcher matcher = pattern.matcher(input);
        // Returns the text after the first brand and hyphen, up to the next whitespace:
        // "BTP-KP20EW x" gives "KP20EW". Text without a hyphenated brand yields null, which never
        // matches.
        return matcher.find() ? matcher.group(2) : null;
    }
}
