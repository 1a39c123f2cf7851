/*
 * Polls, on the main thread, which app was most recently used and tells a listener when the
 * package named by AppState.selectedTag is no longer in front. A single ForegroundCheckTask
 * reposts itself on the main-looper handler every intervalMillis while running is true. On Android
 * R and later any mismatch between the watched package and the newest usage-stats entry counts as
 * a switch; on older versions the watched process must also be gone. After one switch callback the
 * task stops itself, and stop or reset cancels any pending poll.
 */
package com.dortabex.center.monitor;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dortabex.center.application.AppState;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

public class ForegroundAppMonitor {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ForegroundCheckTask checkTask = new ForegroundCheckTask();
    private final Context appContext;
    private String foregroundPackage;
    private ForegroundAppListener listener;
    private boolean running = false;
    private long intervalMillis = 1000L;
    private static ForegroundAppMonitor instance;

    private ForegroundAppMonitor(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation; the context matters only on the first call, and later contexts are
     * ignored.
     */
    public static ForegroundAppMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (ForegroundAppMonitor.class) {
                if (instance == null) {
                    instance = new ForegroundAppMonitor(context);
                }
            }
        }
        return instance;
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(checkTask);
    }

    /**
     * Unlike stop, also drops the listener and the watched package.
     */
    public void reset() {
        stop();
        listener = null;
        foregroundPackage = null;
    }

    private String getForegroundPackage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        UsageStatsManager usageStatsManager = (UsageStatsManager)
                appContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // Looks back 10 seconds from now; if no entries come back, null is returned.
        List<UsageStats> appList = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, time - 10000, time);
        if (appList != null && !appList.isEmpty()) {
            UsageStats recentStats = null;
            for (UsageStats usageStats : appList) {
                // Keeps the entry with the greatest lastTimeUsed: A at 5000 and B at 8000 yields
                // B.
                if (recentStats == null || usageStats.getLastTimeUsed() > recentStats.getLastTimeUsed()) {
                    recentStats = usageStats;
                }
            }
            return recentStats != null ? recentStats.getPackageName() : null;
        }
        return null;
    }


    private boolean isProcessRunning(String processName) {
        // From R on this always reports false, so the switch decision there depends only on the
        // package comparison.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            if (process.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    private class ForegroundCheckTask implements Runnable {
        @Override
        public void run() {

            // Re-read on each tick, so changing selectedTag changes the watched package; when it
            // is null or running is false the task returns without reposting and polling ends.
            foregroundPackage = AppState.selectedTag;

            if (!running || foregroundPackage == null) {
                return;
            }

            String topPackage = getForegroundPackage();

            boolean isDifferentApp = false;
            if(listener != null){
                // Called on every tick that gets this far, even when topPackage is null.
                listener.onForegroundAppChanged(topPackage);
            }

            boolean isProcessStillRunning = isProcessRunning(foregroundPackage);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                isDifferentApp = !foregroundPackage.equals(topPackage);
                LogUtils2.logDebug("HXHXHXHXXHXHX",foregroundPackage + " --- " + topPackage);
            } else {
                LogUtils2.logDebug("HXHXHXHXXHXHX",foregroundPackage + " --- " + topPackage);
                // Example: watching x while y is on top but process x is still listed gives false,
                // so polling continues.
                isDifferentApp = !foregroundPackage.equals(topPackage) && !isProcessStillRunning;
            }

            if (isDifferentApp) {
                if (listener != null) {
                    listener.onAppSwitchedAway();
                }
                // Stopping here means the listener hears about the switch only once per run.
                ForegroundAppMonitor.this.stop();
            } else {
                handler.postDelayed(this, intervalMillis);
            }
        }
    }
}
