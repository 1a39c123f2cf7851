/*
 * Wraps package-manager queries and activity intents for installing, uninstalling, launching and
 * checking other apps. The lookup helpers turn a failed lookup into false, null or -1 instead of
 * throwing. launchGame reports a start event, records the package in shared app state, may load
 * key-mapping configuration, and then stores a short launch history in preferences with the newest
 * entry first. A static initializer runs once at class load and sets a flag from the hardware
 * name, which isNetworkReady and the platform checks read. The later methods are aliases that
 * forward to the primary methods.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.inject.SocketClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageUtils {

    static {
        String hardware = Build.HARDWARE;
        LogUtils2.writeMappingLog("HARDWARE " + hardware);
        // matches() tests the whole hardware string, so "mt" followed only by digits sets the
        // flag, e.g. "mt6765", while "mt6765v" or "qcom" leave it false.
        if (hardware.matches("mt[0-9]*")) {
            Log.d("SSSSS", "MediaTek platform");
            isMediaTek = true;
        }
    }

    // 是否是联发科mtk平台
    private static boolean isMediaTek;

    /**
     * Only starts the system uninstall prompt for a package: URI, so the caller never learns
     * whether the user confirmed the uninstall.
     */
    public static void uninstallPackage(Context context, String packageName) {
        Uri data = Uri.parse("package:" + packageName);
        Intent intent = new Intent("android.intent.action.DELETE");
        intent.setFlags(268435456 | 536870912);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * Returns false and shows a toast when the path is empty or no file exists there. Returns true
     * once the install activity has started, not once installation finishes.
     */
    public static boolean installApk(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            ToastUtils.showReplacingToastRes(R.string.file_not_exis);
            return false;
        }
        if (!new File(apkPath).exists()) {
            ToastUtils.showReplacingToastRes(R.string.file_not_exis);
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        //兼容7.0
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(268435457);
            Uri uriForFile = FileProvider.getUriForFile(context, "com.dortabex.center.fileProvider", new File(apkPath));
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            intent.setFlags(268435456 | 536870912);
        }

        context.startActivity(intent);
        return true;
    }

    /**
     * Any failure from the lookup, including an unknown package, is treated as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Returns true only when the sign flag ("1" or not) agrees with hasOfficialSignature and the
     * offered versionCode is higher than the installed one. For example, sign "1" on a matching
     * install with 12 offered against 10 installed gives true, while 10 against 10 gives false. A
     * missing package gives false.
     */
    public static boolean isPackageVersionMatch(Context context, String packageName, String sign, int versionCode) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            boolean officialSignatureStatus = "1".equals(sign);
            boolean hasOfficialSignatureStatus = hasOfficialSignature(context, packageName);
            return officialSignatureStatus == hasOfficialSignatureStatus && versionCode > packageInfo.versionCode;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * A package listed in the stored update map counts as needing an update whatever its version.
     * Otherwise the offered versionCode must be higher than the installed one. A package that is
     * not installed and not in the map throws on lookup and yields false.
     */
    public static boolean needsUpdate(Context context, String packageName, int versionCode) {
        HashMap<String, Integer> updatePackageList;
        PackageInfo installedPackageInfo;

        try {
            updatePackageList = getUpdatePackageMap();
            if (updatePackageList != null && updatePackageList.size() > 0 && updatePackageList.containsKey(packageName)) {
                return true;
            }

            installedPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            if (versionCode > installedPackageInfo.versionCode) {
                return true;
            }

        } catch (Throwable e) {
            return false;
        }

        return false;
    }

    /**
     * Parses the JSON map stored under "pkgname_update". Returns null when parsing fails, and Gson
     * also returns null for the empty default, which is why needsUpdate checks for null.
     */
    private static HashMap<String, Integer> getUpdatePackageMap() {
        String hashMapStr = DefaultPrefs.getInstance().getString("pkgname_update", "");
        HashMap<String, Integer> hashMap = null;
        try {
            hashMap = new Gson().fromJson(hashMapStr, (new TypeToken<HashMap<String, Integer>>() {
            }).getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }


    /**
     * The start event is reported before the launch intent is started. If the package has no
     * launch intent, the exception is logged and false is returned; by then the event has been
     * reported, but the state and history are unchanged.
     */
    public static boolean launchGame(Context context, String pkgName) {
        try {
            GameStatisticsManager.getInstance().reportStartGame(new TcEventA13Value().addPkg(pkgName));
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkgName));
            // selectedTag has to be set before the key-mapping steps below, which read it, and
            // before isPubgActive can see the new game.
            AppState.selectedTag = pkgName;
            AppState.lastVersionName = AppState.selectedTag;
            // Key mapping is loaded only when the user id text is empty and the device is in
            // direction mode. The virtual-template result, negated, becomes the argument to
            // loadKeyMapping.
            if (TextUtils.isEmpty(AppState.userIdText) && BluetoothDeviceUtils.isDirectionMode()) {
                InjectGameManager.getInstance().fillConfiguration(AppState.selectedTag);
                boolean isVirtualMode = VirtualTemplateDispatcher.isVirtualTemplateMode(AppState.selectedTag);
                InjectGameManager.getInstance().loadKeyMapping(!isVirtualMode);
            }
            saveGameHistory(context, pkgName);
            return true;
        } catch (Exception e) {
            LogUtils2.logException(e);
            return false;
        }
    }

    /**
     * Puts the new package first, then appends stored entries that are not duplicates and are
     * still installed, up to four in total. For example, launching C with stored [A, C, B, D, E],
     * all installed, gives [C, A, B, D].
     */
    private static void saveGameHistory(Context context, String pkgName) {
        String gameHistoryList = DefaultPrefs.getInstance().getString("gameHistoryList", "");
        List<String> mList = new ArrayList<String>();
        mList.add(pkgName);
        if (!TextUtils.isEmpty(gameHistoryList)) {
            Gson gson = new Gson();
            List<String> list = gson.fromJson(gameHistoryList, new ArrayList<String>().getClass());
            if (list != null) {
                for (String packageName : list) {
                    if (!mList.contains(packageName) && isPackageExists(context, packageName)) {
                        mList.add(packageName);
                    }
                    if (mList.size() >= 4) {
                        break;
                    }
                }
            }
        }
        String json = new Gson().toJson(mList);
        DefaultPrefs.getInstance().putString("gameHistoryList", json);
    }

    public static int getCurrentVersionCode(Context context) {
        return getVersionCodeOf(context, context.getPackageName());
    }

    /**
     * Returns -1 for an empty name or a failed lookup, so callers have to read -1 as not
     * installed.
     */
    public static int getVersionCodeOf(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns true when the installed package has at least one activity that answers the
     * main/launcher intent. A missing package is logged and gives false.
     */
    public static boolean hasLauncherActivity(Context context, String pkgName) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageInfo.packageName);
            list = packageManager.queryIntentActivities(intent, 0);
            return (list != null && list.size() > 0);

        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return false;
    }

    /**
     * Returns null for a null context, an empty name or an unknown package.
     */
    public static PackageInfo getPackageInfoOrNull(Context context, String packageName) {

        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                return context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Returns false for an empty name; otherwise existence is decided by getPackageInfoOrNull.
     */
    public static boolean isPackageExists(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        if (packageManager != null && !TextUtils.isEmpty(packageName)) {
            return getPackageInfoOrNull(context, packageName) != null;
        }

        return false;
    }

    /**
     * Compares the hash code of the first signature's character string with two fixed values. Only
     * NameNotFoundException is caught, and it returns false.
     */
    public static boolean hasOfficialSignature(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures[0].toCharsString().hashCode() == -1369136742 || packageInfo.signatures[0].toCharsString().hashCode() == 631045205;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scans every installed package for one fixed package name and returns on the first match.
     */
    public static boolean isWeiboInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                PackageInfo packageInfo = installedPackages.get(i);
                if (packageInfo.packageName.equals("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps package name to ApplicationInfo for each installed app whose flags have the lowest bit
     * clear; apps with that bit set are left out.
     */
    public static Map<String, ApplicationInfo> getInstalledAppMap(Context context) {
        Map<String, ApplicationInfo> hashMap = new HashMap<String, ApplicationInfo>();
        List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : installedApplications) {
            if ((app.flags & 1) == 0) {
                hashMap.put(app.packageName, app);
            }
        }
        return hashMap;
    }

    /**
     * Returns true while the selected tag set by launchGame equals one fixed package name.
     */
    public static boolean isPubgActive() {
        return "com.tencent.tmgp.pubgmhd".equals(AppState.selectedTag);
    }

    public static boolean isNetworkReady() {
        // 联发科 MTK 平台直接返回 true
        if (isMediaTek) {
            return true;
        }
        // On other devices the result is the socket client's connection flag at the time of the
        // call.
        return SocketClient.isConnect;
    }

    // 判断是否是 MTK 设备
    public static boolean isMediaTekDevice() {
        return isMediaTek;
    }

    // The package calls under the names other callers use.

    public static int getVersionCode(Context context) {
        // Same as getCurrentVersionCode, including -1 when the lookup fails.
        return getCurrentVersionCode(context);
    }

    public static String getVersionName(Context context) {
        // Both version-name aliases defer to DeviceInfo2 rather than to the package lookups in
        // this class.
        return DeviceInfo2.getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return DeviceInfo2.getVersionName(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean checkPackage(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean hasPlatformSignature(Context context, String packageName) {
        return hasOfficialSignature(context, packageName);
    }

    public static boolean isSignatureMatched(Context context, String packageName) {
        return hasOfficialSignature(context, packageName);
    }

    public static void launchApp(Context context, String packageName) {
        // Discards launchGame's boolean, so callers can't tell whether the launch worked.
        launchGame(context, packageName);
    }

    public static void openApp(Context context, String packageName) {
        launchGame(context, packageName);
    }

    public static void uninstallApp(Context context, String packageName) {
        uninstallPackage(context, packageName);
    }

    public static boolean needUpdate(Context context, String packageName, String sign, int versionCode) {
        // Forwards to isPackageVersionMatch, so true also requires the sign flag to agree with
        // hasOfficialSignature, not just a newer version.
        return isPackageVersionMatch(context, packageName, sign, versionCode);
    }

    public static boolean isMtkPlatform() {
        return isMediaTekDevice();
    }

    public static boolean isSupported() {
        // Forwards to isPubgActive, so it is true only while that fixed package is the selected
        // tag.
        return isPubgActive();
    }

    public static boolean isInjectServiceReady() {
        // Reads the connection flag directly, so unlike isNetworkReady it does not return true on
        // hardware-flagged devices.
        return com.dortabex.center.ui.inject.SocketClient.isConnect;
    }
}
