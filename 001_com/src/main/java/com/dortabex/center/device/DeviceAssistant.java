/*
 * Answers feature questions for the running device. A lazily created singleton holds a map from
 * device name keys to DeviceProfile objects. Each query calls findCurrentProfile, which asks
 * DeviceNameMatcher whether a key matches the name taken from AppState.userIdText, then reads one
 * flag from that profile. An unknown device gets false for every flag except heartbeat, which
 * defaults to true.
 */
package com.dortabex.center.device;

import com.dortabex.center.application.AppState;
import com.dortabex.center.device.profile.Kp20ebProfile;
import com.dortabex.center.device.profile.Kp20ewProfile;
import com.dortabex.center.device.profile.Kp70cProfile;
import com.dortabex.center.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

public class DeviceAssistant {
    /**
     * Marked volatile so that the double-checked lock in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile DeviceAssistant instance;
    /**
     * Filled in the private constructor; nothing else in this class changes it.
     */
    private Map<String, DeviceProfile> profiles = new HashMap<>();

    private DeviceAssistant() {
        // 初始化各设备配置
        profiles.put("KP70C", new Kp70cProfile.Builder()
                .setNewWebAddressDevice(true)
                .setPcDevice(true)
                .setNeedHeartbeat(false)
                .setEncryption(false)
                .setSupportFaceShell(true)
                .build());

        // Same flags as KP70C, except that face shell support is off.
        profiles.put("KP20EW", new Kp20ewProfile.Builder()
                .setNewWebAddressDevice(true)
                .setPcDevice(true)
                .setNeedHeartbeat(false)
                .setEncryption(false)
                .setSupportFaceShell(false)
                .build());

        profiles.put("KP20EB", new Kp20ebProfile.Builder()
                .setNewWebAddressDevice(true)
                .setPcDevice(true)
                .setNeedHeartbeat(false)
                .setEncryption(false)
                .setSupportFaceShell(false)
                .build());
    }

    public static DeviceAssistant getInstance() {
        if (instance == null) {
            synchronized (DeviceAssistant.class) {
                if (instance == null) {
                    instance = new DeviceAssistant();
                }
            }
        }
        return instance;
    }

    /**
     * HashMap order is unspecified, but matching is an exact equality test against one extracted
     * name, so at most one key can match and order does not matter. Returns null when the id text
     * is absent or matches no key. The scan runs again on every query.
     */
    private DeviceProfile findCurrentProfile() {
        for (Map.Entry<String, DeviceProfile> entry : profiles.entrySet()) {
            String deviceKey = entry.getKey();
            if (DeviceNameMatcher.matchesCurrentDevice(deviceKey)) {
                LogUtils2.logDebug("DeviceAssistant currentDevice: " + AppState.userIdText);
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 返回当前设备是否使用新的官网域名。
     */
    public boolean isNewWebAddressDevice() {
        DeviceProfile profile = findCurrentProfile();
        boolean result = profile != null && profile.isNewWebAddressDevice();
        LogUtils2.logDebug("DeviceAssistant isNewWebAddressDevice: " + result);
        return result;
    }

    /**
     * 返回当前设备是否关联 PC 客户端。
     */
    public boolean isPcDevice() {
        DeviceProfile profile = findCurrentProfile();
        boolean result = profile != null && profile.isPcDevice();
        LogUtils2.logDebug("DeviceAssistant isPcDevice: " + result);
        return result;
    }

    /**
     * 返回当前设备是否需要心跳包机制。
     */
    public boolean isNeedHeartbeat() {
        DeviceProfile profile = findCurrentProfile();
        // Inverted default: with no profile the result is true, so unrecognized devices keep the
        // heartbeat. For KP70C, KP20EW and KP20EB it is false, as configured.
        boolean result = profile == null || profile.isNeedHeartbeat();
        LogUtils2.logDebug("DeviceAssistant isNeedHeartbeat: " + result);
        return result;
    }

    /**
     * 返回当前设备是否需要加密。
     */
    public boolean isEncryption() {
        DeviceProfile profile = findCurrentProfile();
        boolean result = profile != null && profile.isEncryption();
        LogUtils2.logDebug("DeviceAssistant isEncryption: " + result);
        return result;
    }

    /**
     * 返回当前设备是否支持面壳选项。
     */
    public boolean isSupportFaceShell() {
        DeviceProfile profile = findCurrentProfile();
        boolean result = profile != null && profile.isSupportFaceShell();
        LogUtils2.logDebug("DeviceAssistant isSupportFaceShell: " + result);
        return result;
    }
}
