/*
 * Works out the app's channel through a cached chain of fallbacks, reads manifest meta-data, and
 * decides whether a download may start based on permissions, free storage and network. The
 * remaining methods pass their calls on to SystemUtils and LinkThirdUtils. getChannel stores its
 * first result in a static field, so later calls skip the channel reader and the manifest lookup.
 * canStartDownload adds up the bytes still needed by running tasks and by the requested task
 * before asking DeviceInfo2 about storage. At the first check that fails it shows a toast and
 * returns false.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.db.DownloadDBManager;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.common.bean.GameInfo;
import com.dortabex.center.common.bean.ObbFilePath;
import com.dortabex.center.common.util.ChannelReader;
import com.dortabex.center.common.util.PermissionChecker;

import java.util.List;

public class AppHelper {

    /**
     * Holds the resolved channel. An empty value means it has not been loaded yet.
     */
    private static String channelCache = "";

    /**
     * Because loadChannel never returns an empty string, the first call fills the cache for the
     * rest of the process.
     */
    public static String getChannel() {
        if (TextUtils.isEmpty(channelCache)) {
            channelCache = loadChannel();
        }

        return channelCache;
    }

    /**
     * Tries the channel reader first, then the "zy_channel" manifest meta-data entry, then a fixed
     * default, so the result is never empty.
     */
    private static String loadChannel() {
        String channel = ChannelReader.readChannel(ZApplication.getAppContext());

        if (TextUtils.isEmpty(channel)) {
            channel = getMetaData(ZApplication.getAppContext(), "zy_channel");
        }

        if (TextUtils.isEmpty(channel)) {
            channel = "app_joyu";
        }

        return channel;
    }

    /**
     * Returns "" for a null context, an empty key or a lookup that throws. Bundle.getString
     * returns null when the meta-data exists but has no string under the key.
     */
    public static String getMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }

        String ret = "";

        try {
            PackageManager pm = context.getPackageManager();

            if (pm != null) {
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);

                if (info != null && info.metaData != null) {
                    ret = info.metaData.getString(key);
                }
            }
        } catch (Throwable e) {
            // Any failure, such as the package not being found, is logged and the "" default is
            // kept.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 判断是否可以执行开始下载操作
     *
     * @return true 可以下载
     * false 无法下载
     */
    public static boolean canStartDownload(DownloadInfo info, GameInfo gameInfo) {
        // Without the needed permissions, shows a toast and opens this app's system settings page.
        // The new-task flag is needed because the intent is started from the application context,
        // not an activity.
        if (!PermissionChecker.hasPermissions(ZApplication.getAppContext())) {
            ToastUtils.showToastRes(R.string.no_permission);

            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + ZApplication.getAppContext().getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ZApplication.getAppContext().startActivity(intent);
            } catch (Throwable e) {

            }
            // Returns false even when the settings screen opened, so the caller has to try again
            // after permissions are granted.
            return false;
        }
        long sumFileLength = 0;
        // 累计状态为 2 的任务剩余未下载的大小
        List<DownloadInfo> infoList = DownloadDBManager.INSTANCE.getAll();
        if (infoList != null && infoList.size() > 0) {
            for (DownloadInfo downloadInfo : infoList) {
                // Each state-2 task counts its remaining bytes against storage. For example, total
                // 500 MB with 200 MB done adds 300 MB.
                if (downloadInfo.getState() == 2) {
                    long progress = downloadInfo.getDownloadLength();
                    long totalLength = downloadInfo.getTotalLength();
                    sumFileLength += totalLength - progress;
                }
            }
        }
        // 1.续传时要计算自身剩余的大小
        if (info != null) {
            // A resumed task (state 3 or 5) adds only its missing part. An existing task in any
            // other state adds nothing for itself.
            if (info.getState() == 3 || info.getState() == 5) {
                // 续传
                long progress = info.getDownloadLength();
                long totalLength = info.getTotalLength();
                sumFileLength += totalLength - progress;
            }
        } else {
            // 2.初次下载 计算初次下载的大小
            sumFileLength += gameInfo.getSizeNum();
            // A first download needs the main package size plus the size of every data pack.
            // gameInfo must be non-null on this path.
            List<ObbFilePath> obbFilePathList = gameInfo.getDatapack();
            if (obbFilePathList != null && obbFilePathList.size() > 0) {
                for (ObbFilePath obbFilePath : obbFilePathList) {
                    sumFileLength += obbFilePath.getSize();
                }
            }

        }

        // 下载前判断下载的文件是否大于可用的存储空间 则提醒清内存 不提供下载
        if (!DeviceInfo2.hasEnoughStorage(sumFileLength)) {
            ToastUtils.showToastRes(R.string.no_memory);
            return false;
        }

        // 没有网络提示
        if (!NetworkUtils2.isNetworkAvailable()) {
            ToastUtils.showReplacingToastRes(R.string.check_network);
            return false;
        }

        // Reached only after the permission, storage and network checks all pass, in that order.
        return true;
    }


    /**
     * Passes force through to SystemUtils unchanged.
     */
    public static int[] getScreenSize(boolean force) {
        return SystemUtils.getScreenSize(force);
    }

    public static void clearAccountData() {
        SystemUtils.logout();
    }

    public static boolean isLocationEnabled(Context context) {
        return SystemUtils.isLocationEnabled(context);
    }

    public static void openLink(String url) {
        LinkThirdUtils.openLink(url);
    }
}
