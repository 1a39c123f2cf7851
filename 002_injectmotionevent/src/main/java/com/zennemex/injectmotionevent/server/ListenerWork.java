/*
 * Tracks which app uid holds foreground activities and passes each change to GameInfo. It also
 * applies package-filter and click-delay settings parsed from "#"-separated command strings.
 * registerObserver hooks a ProcessObserver into the activity manager. The observer's constructor
 * seeds the foreground uid from the top running task, and later activity and process-death
 * callbacks keep an ordered uid/pid list whose last entry counts as the foreground app.
 * foregroundUid and joyUid are static, so the config methods and the observer share them, and
 * process deaths of joyUid only trigger a dispatcher message once refreshJoyUid has set it.
 * startInjectService starts a remote service with the am shell command on a background thread and
 * falls back to starting an activity when the service is not found.
 */
package com.zennemex.injectmotionevent.server;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zennemex.injectmotionevent.bean.AppInfo;
import com.zennemex.injectmotionevent.bean.UPid;
import com.zennemex.injectmotionevent.control.GameInfo;
import com.zennemex.injectmotionevent.core.EventDispatcher;
import com.zennemex.injectmotionevent.util.Config;
import com.zennemex.injectmotionevent.util.FileLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ListenerWork {
    private ProcessObserver processObserver;
    /**
     * -1 means no known foreground app; the observer forwards every change of this value through
     * GameInfo.updateForegroundUid.
     */
    private static int foregroundUid = -1;
    /**
     * Uid of the app named by Config.deviceId, set only by refreshJoyUid; the default 0 disables
     * the death check in onProcessDied.
     */
    private static int joyUid;

    /**
     * Expects "<prefix>#<filter>". For example, "x#ABC-G1" sets the filter "ABC-G1", turns game
     * mode off and sets clickDelay to 1 because the filter contains "G1". Any other split count
     * clears the filter and leaves clickDelay unchanged; this covers no '#', two or more, or a
     * trailing "#", which split drops.
     */
    public static void applyPackageConfig(String str) {
        String[] pkgs = str.split("#");
        if (pkgs.length == 2) {
            Config.packageFilter = pkgs[1];
            LocalCommandServer.getInstance().setInGame(false);
            Config.clickDelay = (Config.packageFilter.contains("G1") || Config.packageFilter.contains("H1") || Config.packageFilter.contains("G2") || Config.packageFilter.contains("BTP-T1")) ? 1 : 0;
            // Resends the current foreground uid so GameInfo receives it again after the filter
            // has changed.
            GameInfo.getInstance().updateForegroundUid(foregroundUid);
            return;
        }

        Config.packageFilter = "";
        GameInfo.getInstance().updateForegroundUid(foregroundUid);
    }

    /**
     * Like applyPackageConfig, but the first character after '#' is a click-delay digit and the
     * rest is the filter. "x#2ABC" gives clickDelay 2 and filter "ABC"; "x#QABC" gives delay 0 and
     * the same filter.
     */
    public static void applyIndexedConfig(String str) {
        String[] pkgs = str.split("#");
        String index;

        if (pkgs.length == 2) {
            // A single character after '#' would leave an empty filter, so it is treated as
            // clearing, and clickDelay keeps its old value.
            if (pkgs[1].length() < 2) {
                Config.packageFilter = "";
                GameInfo.getInstance().updateForegroundUid(foregroundUid);
                return;
            }

            Config.packageFilter = pkgs[1].substring(1);
            index = pkgs[1].substring(0, 1);

            // Only the digits 0 to 3 reach parseInt, so the parse cannot throw here.
            switch (index) {
                case "0":
                case "1":
                case "2":
                case "3":
                    Config.clickDelay = Integer.parseInt(index);
                    break;
                default:
                    Config.clickDelay = 0;
            }
            GameInfo.getInstance().updateForegroundUid(foregroundUid);

        } else {
            Config.packageFilter = "";
            GameInfo.getInstance().updateForegroundUid(foregroundUid);
        }
    }

    /**
     * Does nothing unless Config.autoStart is set. The work runs on a new thread because reading
     * the process's streams to the end blocks.
     */
    public static void startInjectService() {
        if (Config.autoStart) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Message 34 is scheduled 10 seconds ahead and removed once the command has
                    // been handled, so it fires only if the am call takes longer than that.
                    EventDispatcher.getInstance().handler.sendEmptyMessageDelayed(34, 10000L);
                    String cmd = "am startservice -n " + Config.deviceId + "/com.dortabex.center.ui.service.InjectService";
                    FileLogger.logInfo("cmd command " + cmd);
                    try {
                        final Process process = Runtime.getRuntime().exec(cmd);
                        if (process != null) {
                            InputStream errIs = process.getErrorStream();
                            BufferedReader readers = new BufferedReader(new InputStreamReader(errIs));
                            String line;
                            // Stderr is read first; only the exact "not found" line falls back to
                            // starting the activity.
                            while ((line = readers.readLine()) != null) {
                                FileLogger.logError("startservice:" + line);
                                if (line.equals("Error: Not found; no service started.")) {
                                    startServiceActivity();
                                }
                            }

                            // Stdout is drained and discarded before the streams are closed and
                            // the process destroyed.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                            while ((reader.readLine()) != null) {
                            }
                            errIs.close();
                            reader.close();
                            process.destroy();
                        }
                    } catch (Exception e) {
                        // Any failure, including one thrown by startServiceActivity, is only
                        // logged; message 34 is still removed afterwards.
                        FileLogger.logError("Exception:" + e);
                    }
                    EventDispatcher.getInstance().handler.removeMessages(34);
                }
            }
            ).start();
        }
    }

    /**
     * Starts StartServiceActivity1 when captureMode is 1 or 3, and StartServiceActivity2
     * otherwise. With an empty deviceId it runs nothing and returns true; otherwise it returns
     * false. The process is destroyed right away without reading its output.
     */
    private static boolean startServiceActivity() throws IOException {
        if (TextUtils.isEmpty(Config.deviceId)) {
            return true;
        }
        String cmd;
        if (Config.captureMode == 1 || Config.captureMode == 3) {
            cmd = "am start -n " + Config.deviceId + "/com.dortabex.center.ui.activity.StartServiceActivity1";

        } else {
            cmd = "am start -n " + Config.deviceId + "/com.dortabex.center.ui.activity.StartServiceActivity2";
        }
        FileLogger.logInfo("cmd command " + cmd);
        Process process;
        if ((process = Runtime.getRuntime().exec(cmd)) != null) {
            process.destroy();
        }
        return false;
    }

    /**
     * Constructing the observer already queries the top task and may notify GameInfo before
     * registration happens. Remote and runtime failures are logged rather than thrown.
     */
    public void registerObserver() {
        try {
            processObserver = new ProcessObserver();
            ActivityManagerNative.getDefault().registerProcessObserver(processObserver);
        } catch (RemoteException | RuntimeException e1) {
            FileLogger.logError("ListenerWork Can't registerProcessObserver! " + e1);
            e1.printStackTrace();
        }

    }

    /**
     * Does nothing if registerObserver never created an observer.
     */
    public void unregisterObserver() {
        if (processObserver != null) {
            try {
                ActivityManagerNative.getDefault().unregisterProcessObserver(processObserver);
            } catch (RemoteException | RuntimeException e1) {
                FileLogger.logError("ListenerWork unregisterProcessObserver err! " + e1);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Leaves joyUid unchanged when GameInfo has no AppInfo for Config.deviceId.
     */
    public void refreshJoyUid() {
        AppInfo appInfo = GameInfo.getInstance().getAppInfo(Config.deviceId);
        if (appInfo != null) {
            joyUid = appInfo.uid;
            FileLogger.logInfo("ListenerWork joyUid=" + joyUid);
        }
    }

    /**
     * Receives process callbacks from the activity manager; only activity changes and process
     * deaths are handled.
     */
    public class ProcessObserver extends IProcessObserver.Stub {

        /**
         * One UPid per uid with foreground activities; the last element is the most recently
         * foregrounded uid.
         */
        private List<UPid> uidPidList = new ArrayList();

        /**
         * Resets foregroundUid to -1 without notifying GameInfo. It then sets the uid and notifies
         * only if the top task's package maps to a known AppInfo; any exception leaves it at -1.
         */
        public ProcessObserver() {
            onProcessStateChanged(-1, -1, -1);

            foregroundUid = -1;
            try {
                IActivityManager manager = ActivityManagerNative.getDefault();
                List<ActivityManager.RunningTaskInfo> infos;
                // Up to API 27 getTasks takes (maxNum, flags), so it is called through reflection
                if (Build.VERSION.SDK_INT > 27) {
                    infos = manager.getTasks(1);
                } else {
                    infos = (List<ActivityManager.RunningTaskInfo>) (manager.getClass().getMethod("getTasks", new Class[]{int.class, int.class})
                            .invoke(manager, 1, 0));
                }
                if (infos != null && infos.size() > 0) {
                    AppInfo appInfo = GameInfo.getInstance().getAppInfo(infos.get(0).topActivity.getPackageName());
                    if (appInfo != null) {
                        foregroundUid = appInfo.uid;
                        GameInfo.getInstance().updateForegroundUid(foregroundUid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            FileLogger.logInfo("ProcessObserverI onForegroundActivitiesChanged, pid: " + pid + ", uid: " + uid + ", foregroundActivities: " + foregroundActivities);
            // A new uid is appended. A known uid gets the pid added and is swapped into the last
            // slot. For example, [A,B,C] with an event for A becomes [C,B,A]; only the last
            // position matters.
            if (foregroundActivities) {
                int newUidIndex = -1;

                for (int i = 0; i < this.uidPidList.size(); ++i) {
                    if (this.uidPidList.get(i).uid == uid) {
                        newUidIndex = i;
                        break;
                    }
                }
                if (newUidIndex == -1) {
                    UPid uPid = new UPid(uid, pid);
                    this.uidPidList.add(uPid);
                } else {
                    this.uidPidList.get(newUidIndex).pids.add(pid);
                    if (newUidIndex != this.uidPidList.size() - 1) {
                        Collections.swap(this.uidPidList, newUidIndex, (this.uidPidList.size() - 1));
                    }
                }
            } else {
                // Removes the pid from the matching uid and drops the entry once it has no pids
                // left.
                Iterator<UPid> it = uidPidList.iterator();
                while (it.hasNext()) {
                    UPid uPid = it.next();
                    if (uPid.uid == uid) {
                        uPid.pids.remove(Integer.valueOf(pid));
                        if (uPid.pids.isEmpty()) {
                            it.remove();
                            break;
                        }
                    }
                }
            }

            // GameInfo is told only when the computed foreground uid actually changes; an empty
            // list maps to -1.
            if (this.uidPidList.isEmpty()) {
                if (foregroundUid != -1) {
                    foregroundUid = -1;
                    GameInfo.getInstance().updateForegroundUid(foregroundUid);
                }
            } else {
                UPid uPid = this.uidPidList.get(this.uidPidList.size() - 1);
                if (foregroundUid != uPid.uid) {
                    foregroundUid = uPid.uid;
                    GameInfo.getInstance().updateForegroundUid(foregroundUid);
                }
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            FileLogger.logInfo("ProcessObserverI onProcessDied pid:" + pid + ", uid:" + uid);
            // If removing the dead pid empties the entry, the background path removes that entry
            // and recomputes the foreground uid. If other pids remain, the foreground uid is not
            // recomputed.
            Iterator<UPid> it = uidPidList.iterator();
            while (it.hasNext()) {
                UPid uPid = it.next();
                if (uPid.uid == uid) {
                    uPid.pids.remove(Integer.valueOf(pid));
                    if (uPid.pids.isEmpty()) {
                        onForegroundActivitiesChanged(pid, uid, false);
                    }
                    break;
                }
            }
            if (ListenerWork.joyUid != 0 && ListenerWork.joyUid == uid) {
                FileLogger.logInfo("examplevendor onProcessDied!");
                // Removing the message before rescheduling collapses several deaths within 200 ms
                // into one message 41.
                EventDispatcher.getInstance().handler.removeMessages(41);
                EventDispatcher.getInstance().handler.sendEmptyMessageDelayed(41, 200L);
            }
        }

        public void onProcessStateChanged(int pid, int uid, int procState) {
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        }

    }
}
