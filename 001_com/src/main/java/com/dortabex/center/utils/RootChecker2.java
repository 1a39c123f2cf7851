/*
 * Decides whether the device looks rooted by OR-ing seven independent checks in a fixed order and
 * stopping at the first that returns true. The checks look for su executables, try running su,
 * look up known superuser packages, read build properties and tags, scan mount output for writable
 * system partitions, and look for manager files. Each check turns its errors into false, so an
 * error never counts as rooted. The process-based checks wait on their child process with a
 * 1.5-second timeout and destroy it in a finally block.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class RootChecker2 {
    /**
     * Common su install locations, checked in order; the first one that exists and is executable
     * ends the search.
     */
    private static final String[] SU_PATHS = {
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su"
    };

    public static boolean isDeviceRooted(Context context) {
        // Because || short-circuits, the later checks, including those that spawn processes, run
        // only when every earlier check has returned false.
        return hasSuBinary() || hasSuEcho() || hasSuperuserApp(context) || hasUnsafeSystemProperties() || hasTestKeys() || hasWritableMount() || hasMagiskFiles();
    }

    private static boolean hasSuBinary() {
        // From API 29 the fixed paths are skipped and the shell is asked whether su is on PATH
        // instead.
        if (Build.VERSION.SDK_INT >= 29) {
            return hasSuInPath();
        }
        for (String path : SU_PATHS) {
            File file = new File(path);
            if (file.exists() && file.canExecute()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Treats exit status 0 from "which su" as found. If the process hasn't finished within 1.5
     * seconds, exitValue throws and the catch reports false.
     */
    private static boolean hasSuInPath() {
        Process process = null;
        boolean found;
        try {
            process = Runtime.getRuntime().exec("which su");
            process.waitFor(1500L, TimeUnit.MILLISECONDS);
            int exitValue = process.exitValue();
            found = exitValue == 0;
        } catch (Exception e) {
            found = false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return found;
    }

    // Runs "su" and checks whether the echoed text comes back
    private static boolean hasSuEcho() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"su", "-c", "echo success"});
            // Returns false when su can't be executed or gives no result within 1.5 seconds. Only
            // a first output line of exactly "success" counts.
            if (!process.waitFor(1500L, TimeUnit.MILLISECONDS)) {
                return false;
            }

            try (InputStream inputStream = process.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line = reader.readLine();
                return "success".equals(line);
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
     * Any one of these packages being installed counts. NameNotFoundException for a package just
     * moves on to the next name.
     */
    private static boolean hasSuperuserApp(Context context) {
        String[] packages = new String[]{
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "me.phh.superuser",
            "com.kingroot.kinguser",
            "com.smedialink.oneclickroot"
        };
        PackageManager packageManager = context.getPackageManager();

        for (String packageName : packages) {
            try {
                if (packageManager.getPackageInfo(packageName, 0) != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        return false;
    }

    private static boolean hasUnsafeSystemProperties() {
        try {
            // The defaults are the values of a normal release build, so a missing property never
            // counts. For example, ro.secure "0" or build type "userdebug" gives true.
            String secure = SystemProperties.get("ro.secure", "1");
            String debuggable = SystemProperties.get("ro.debuggable", "0");
            String buildType = SystemProperties.get("ro.build.type", "user");
            return "0".equals(secure) || "1".equals(debuggable) || "eng".equals(buildType) || "userdebug".equals(buildType);
        } catch (Exception e) {
            Log.e("RootChecker", "Error checking system properties", e);
            return false;
        }
    }

    private static boolean hasTestKeys() {
        try {
            String tags = Build.TAGS;
            // Returns true when the build tags contain "test-keys"; null tags count as not rooted.
            return tags != null && tags.contains("test-keys");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the mount -l output line by line and returns true for the first line that names a
     * system, vendor, odm or product path and also contains "rw,".
     */
    private static boolean hasWritableMount() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"mount", "-l"});
            // Process.waitFor with a timeout exists only from API 26. On earlier versions the
            // reader below simply blocks until the output ends.
            if (Build.VERSION.SDK_INT >= 26) {
                process.waitFor(1500L, TimeUnit.MILLISECONDS);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }

                    if ((line.contains("/system") || line.contains("/vendor") || line.contains("/odm") || line.contains("/product")) && line.contains("rw,")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return false;
    }

    /**
     * Two fixed paths are checked first without spawning a process. Only after that is /sbin
     * listed, and any entry name containing the searched substring counts.
     */
    private static boolean hasMagiskFiles() {
        File magiskImage = new File("/cache/magisk.img");
        File magiskApp = new File("/data/app/com.topjohnwu.magisk-1");
        if (magiskImage.exists() || magiskApp.exists()) {
            return true;
        }

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ls", "/sbin"});
            // Output is read after waiting at most 1.5 seconds. A listing that prints nothing to
            // stdout, such as a denied /sbin, has no matching lines and so yields false.
            process.waitFor(1500L, TimeUnit.MILLISECONDS);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while (true) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }

                    if (line.contains("magisk")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return false;
    }
}
