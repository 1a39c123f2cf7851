/*
 * Decides whether the device appears rooted by combining several independent signals. On API 26
 * and later, isDeviceRooted runs five private checks in order and stops at the first one that
 * reports true: running su, looking for known root-management packages, reading ro.secure and
 * ro.debuggable, inspecting Build.TAGS, and scanning mount output. Each check turns its own
 * failures into false, so one failing probe does not abort the rest. Older versions hand the whole
 * decision to RootChecker2.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Root检测工具类
 * 通过多种方法检测是否为Root手机
 */
public class RootChecker {

    /**
     * 检查设备是否已ROOT
     * @param context 应用上下文
     * @return 是否已ROOT
     */
    public static boolean isDeviceRooted(Context context) {
        // 根据Android版本使用不同的检测方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Short-circuit || means a later check, including the second process started by
            // checkMountWritable, runs only when every earlier one returned false. Both process
            // checks call Process.waitFor with a timeout, which Android provides from API 26.
            return checkSuBinary() ||
                    checkRootPackages(context) ||
                    checkSystemProperties() ||
                    checkBuildTags() ||
                    checkMountWritable();
        } else {
            // 低版本使用另一套检测方法
            return RootChecker2.isDeviceRooted(context);
        }
    }

    /**
     * 检测su是否可以获得root身份
     */
    private static boolean checkSuBinary() {
        Process process = null;
        try {
            // 使用命令而不是直接访问文件
            String[] cmd = {"su", "-c", "id"};
            // If su cannot be started, exec throws IOException, and the outer catch turns that
            // into false.
            process = Runtime.getRuntime().exec(cmd);
            
            // 设置一个超时时间，避免阻塞
            if (!process.waitFor(2000, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                // A su still running after 2 seconds counts as not rooted; the finally block
                // destroys it anyway.
                return false;
            }
            
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();
                // Only the first line of output is examined; id run as root prints uid=0, so any
                // other uid or no output gives false.
                return line != null && line.contains("uid=0");
            } catch (Exception e) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * 检测常见Root应用程序是否安装
     */
    private static boolean checkRootPackages(Context context) {
        String[] rootPackages = {
                "com.topjohnwu.magisk",
                "eu.chainfire.supersu",
                "com.koushikdutta.superuser",
                "com.devadvance.rootcloak",
                "com.devadvance.rootcloakplus"
        };
        
        PackageManager pm = context.getPackageManager();
        for (String packageName : rootPackages) {
            try {
                // An absent package throws NameNotFoundException, which is caught so the loop
                // moves on; the first installed package ends the loop with true.
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // 包不存在，继续检查下一个
            }
        }
        return false;
    }

    /**
     * 检查系统属性值
     */
    private static boolean checkSystemProperties() {
        try {
            // A ro.secure value of "0" or a ro.debuggable value of "1" counts as rooted. The
            // constant-first equals calls tolerate a null result.
            String ro_secure = SystemProperties.get("ro.secure");
            String ro_debuggable = SystemProperties.get("ro.debuggable");
            
            // 检查安全设置
            if ("0".equals(ro_secure) || "1".equals(ro_debuggable)) {
                return true;
            }
        } catch (Exception e) {
            // A failure while reading properties is logged and reported as not rooted.
            Log.e("RootChecker", "Error checking system properties", e);
        }
        return false;
    }

    /**
     * 检查构建标签
     */
    private static boolean checkBuildTags() {
        try {
            String tags = android.os.Build.TAGS;
            return tags != null && tags.contains("test-keys");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查是否可以写入系统目录
     */
    private static boolean checkMountWritable() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"mount"});
            // Unlike checkSuBinary, this ignores whether mount finished within 2 seconds and reads
            // its output either way.
            process.waitFor(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
            
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    // 查找/system或/vendor挂载点是否可写
                    if ((line.contains("/system") || line.contains("/vendor")) && line.contains("rw,")) {
                        // This is a substring match: '/dev/block/dm-0 on /system type ext4
                        // (rw,seclabel)' returns true, while a line with (ro,...) does not.
                        return true;
                    }
                }
            } catch (IOException e) {
                return false;
            }
        } catch (IOException | InterruptedException e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        // Reached when the output ends with no writable /system or /vendor line.
        return false;
    }
}
