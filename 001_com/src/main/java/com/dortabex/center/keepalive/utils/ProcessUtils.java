package com.dortabex.center.keepalive.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * 判断指定进程是否正在运行
     */
    public static boolean isProcessRunning(Context context, String processName) {
        boolean isRunning = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : list) {
                if (processName.equals(process.processName)) {
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception ignored) { ignored.printStackTrace(); }
        return isRunning;
    }
}
