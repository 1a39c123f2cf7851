/*
 * Static helpers that read device and app facts: hardware names from Build, network addresses,
 * telephony identifiers, package versions and manifest meta-data, CPU count, screen size, and
 * memory and storage sizes. Many getters catch exceptions and return an empty string or a default
 * value instead of throwing. A missing permission or service therefore gives the caller a blank
 * value rather than a crash. Some getters fall back to others: getAndroidId falls back to
 * getDeviceId2, and getWifiIp falls back to getLocalIp. The only state kept between calls is the
 * CPU count, which is cached after it is first computed, and the methods at the end only forward
 * to the core getters under other names.
 */
package com.dortabex.center.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dortabex.center.application.ZApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceInfo2 {
    private static String cachedString = "";
    /**
     * A value of 0 means the count has not been computed yet; getCpuCount always stores a result
     * of at least 1, so every later call returns this cached value without touching the file
     * system.
     */
    private static int cpuCount = 0;

    public static String getWifiMacAddress(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        String ret = info.getMacAddress();
        // TextUtils.isEmpty treats null and "" alike, so a missing MAC address comes back as ""
        // and never as null.
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }

        return "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage2() {
        // This is the bare language code of the default locale, such as "en" for English (US),
        // with no region part.
        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language)) {
            return language;
        }

        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getReleaseVersion() {
        String releaseVersion = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(releaseVersion)) {
            return releaseVersion;
        }

        return "";
    }

    public static String getBluetoothName() {
        String name = "";
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Any exception here is caught, including when there is no Bluetooth adapter or its
            // name cannot be read, and the result then stays "".
            name = bluetoothAdapter.getName();
            // On success the result has the form "manufacturer-adaptername", for example
            // "Acme-Phone 7".
            name = getManufacturer() + "-" + name;
        } catch (Exception e) {

        }
        return name;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getVersionCode(Context context) {
        // The value 0 is returned when the package lookup throws.
        int versionCode = 0;
        try {
            String packName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packName, 0);
            versionCode = info.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static int getTargetSdk() {
        // The default of 23 is returned only when the package lookup throws NameNotFoundException;
        // otherwise the result is the integer stored under the "target_sdk" meta-data key.
        int target_sdk = 23;
        try {
            ApplicationInfo ai = ZApplication.getAppContext().getPackageManager().getApplicationInfo(ZApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            target_sdk = (Integer) bundle.get("target_sdk");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return target_sdk;
    }

    public static String getEnvironment() {
        // "production" is returned only when the package lookup throws NameNotFoundException;
        // otherwise the result is whatever the "environment" meta-data entry holds.
        String environment = "production";
        try {
            ApplicationInfo ai = ZApplication.getAppContext().getPackageManager().getApplicationInfo(ZApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            environment = (String) bundle.get("environment");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return environment;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            String packName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packName, 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getWifiIp(Context context) {
        try {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr.isWifiEnabled()) { //当前使用无线网络
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo(); //获得当前wifi连接信息
                int ipAddress = wifiInfo.getIpAddress();  //根据wifi连接信息获得IP地址
                // The Wi-Fi address is used whenever Wi-Fi is switched on, even if another network
                // is the one actually carrying traffic.
                return formatIp(ipAddress);
            } else { //当前使用2g/3g网络
                return getLocalIp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, in the order the
     * system lists them. There is no address-family filter, so the result can be an IPv6 literal.
     */
    public static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private static String formatIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing phone-state permission makes this throw a SecurityException, which the
            // catch turns into "".
            String number = tm.getLine1Number();
            if (!TextUtils.isEmpty(number)) {
                return number;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceId2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // As with getPhoneNumber, any exception or an empty value from the telephony service
            // gives "".
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(android_id) && !"9774d56d682e549c".equals(android_id)) // android_id合法且不是已知的 ANDROID_ID bug
                return android_id;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the Android ID is rejected or unreadable, the telephony device ID is used instead,
        // so the result is "" only when both are unavailable.
        return getDeviceId2(context);
    }

    /**
     * Counts the per-core entries under sysfs once and caches the count. When that fails, the
     * JVM's available-processor count is used instead, and the final floor is 1.
     */
    public static int getCpuCount() {
        if (cpuCount > 0) {
            return cpuCount;
        }
        try {
            class CpuFileFilter implements FileFilter {
                public boolean accept(File pathName) {
                    // Pattern.matches needs the whole name to match, so "cpu0" and "cpu12" are
                    // counted while "cpufreq" and "cpuidle" are not.
                    if (Pattern.matches("cpu[0-9]+", pathName.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFileFilter());
            // If the directory cannot be listed, listFiles returns null and the exception raised
            // here is caught. cpuCount then stays 0, so the fallback below applies.
            cpuCount = files.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cpuCount < 1) {
            cpuCount = Runtime.getRuntime().availableProcessors();
        }
        if (cpuCount < 1) {
            cpuCount = 1;
        }
        return cpuCount;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Checks the external storage root when it is mounted, and the data partition otherwise.
     */
    public static boolean hasEnoughStorage(long size) {
        long availableSize;
        if (isExternalStorageMounted()) {
            availableSize = getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {
            availableSize = getAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
        }
        // The comparison is strict, so free space exactly equal to size returns false.
        if (availableSize > size) {
            return true;
        }
        return false;
    }

    private static long getAvailableBytes(String path) {
        StatFs stat = new StatFs(path);
        // Both factors are widened to long before multiplying, because the product easily passes
        // the int range; for example, 4096 bytes × 1,000,000 blocks = 4,096,000,000.
        return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the first /proc/meminfo line, whose value is in kilobytes, and rounds it up to whole
     * GiB. For example, 3891234 kB / 1024 / 1024 ≈ 3.71, which gives "4GB"; any read or parse
     * failure gives "0GB".
     */
    public static String getTotalMemory() {
        String total = null;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            // The line is split on runs of whitespace, so for "MemTotal:   3891234 kB" index 1 is
            // the number.
            String temp = localBufferedReader.readLine().split("\\s+")[1];
            total = temp;
            localBufferedReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Float memoryK = null;
        if (null != total) {
            memoryK = new Float(Float.valueOf(total) / 1024 / 1024);
        }
        int memory = 0;
        if (null != memoryK) {
            memory = (int) Math.ceil(memoryK.doubleValue());
        }
        return String.valueOf(memory) + "GB";
    }

    /**
     * Reports the total capacity of the data partition, not its free space, as one string such as
     * "59GB".
     */
    public static String getTotalStorage() {
        File dir = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dir.getPath());
        long blocks = statFs.getBlockSize();
        // blocks holds the block size in bytes, and it is a long, so the product with the block
        // count is computed in long arithmetic.
        String sizes[] = formatSize(blocks * statFs.getBlockCount());
        return sizes[0] + sizes[1];
    }

    /**
     * Each step uses integer division, so fractions are dropped. For example, 64,000,000,000 bytes
     * becomes 62,500,000 KB, then 61,035 MB, then 59 GB, and the result is {"59", "GB"}. Sizes
     * below 1024 bytes keep an empty suffix, and GB is the largest unit.
     */
    private static String[] formatSize(long size) {
        String suffix = "";
        if (size >= 1024L) {
            suffix = "KB";
            size /= 1024L;
            if (size >= 1024L) {
                suffix = "MB";
                size /= 1024L;
            }
            if (size >= 1024L) {
                suffix = "GB";
                size /= 1024L;
            }
        }
        DecimalFormat df = new DecimalFormat();
        // With grouping of three digits, a result such as 1500 is written "1,500" in an English
        // locale; the separator comes from the default locale.
        df.setGroupingSize(3);

        return (new String[]{df.format(size), suffix});
    }

    public static boolean isHarmonyOs() {
        try {
            // The class is looked up by reflection, so on devices without it the lookup throws,
            // and the catch of any Throwable gives false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    // The device facts under the names other callers use.

    public static String getDeviceId(Context context) {
        return getDeviceId2(context);
    }

    public static String getImei(Context context) {
        return getDeviceId2(context);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return getModel();
    }

    public static String getPhoneModel() {
        return getModel();
    }

    public static String getSystemVersion() {
        return getReleaseVersion();
    }

    public static String getMacAddress(Context context) {
        return getWifiMacAddress(context);
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static boolean hasEnoughSpace(long size) {
        return hasEnoughStorage(size);
    }

    public static String getDeviceInfo(Context context) {
        // The context is not used; the result is the manufacturer and the model joined by "-",
        // such as "Acme-X100".
        return getManufacturer() + "-" + getModel();
    }
}
