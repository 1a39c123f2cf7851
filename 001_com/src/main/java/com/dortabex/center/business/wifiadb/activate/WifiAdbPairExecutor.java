/*
 * Pairs the on-device adb client with the local adbd's pairing port, using a pairing code set
 * beforehand. Callers set the port and the code, then call startPair. startPair passes the pin to
 * native code, gives the manager a fresh enabled ScanSwitch, and hands pairTask to the model's
 * exec thread. pairTask runs the pair command again under the pair lock, waiting up to one second
 * after each failure. On success it saves the code and port and calls the listener's onClose;
 * after repeated failures it posts failure events and stops the manager.
 */
package com.dortabex.center.business.wifiadb.activate;

import android.os.Build;

import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.WifiActivateEvent;
import com.dortabex.center.business.otto.WifiActivateEvent1;
import com.dortabex.center.business.wifiadb.WifiAdbPort;
import com.dortabex.center.business.wifiadb.ScanSwitch;
import com.dortabex.center.business.wifiadb.WifiAdbActivateManagerImpl;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.iwifiadbtest.AdbConfig;
import com.dortabex.center.iwifiadbtest.NativeUtils;
import com.dortabex.center.business.wifiadb.listener.AdbStateListener;
import com.dortabex.center.utils.LogUtils2;

// -------------- ADB 配对 --------------
public class WifiAdbPairExecutor {
    private WifiAdbActivateManagerImpl adbManager;
    private String pairCode;
    private AdbStateListener listener;
    private ScanSwitch pairConnection;
    private WifiAdbPort pairPort;
    // 配对失败达到该次数后发送失败事件并停止
    private final int maxRetries = 5;

    public WifiAdbPairExecutor(WifiAdbActivateManagerImpl manager, AdbStateListener listener) {
        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPairExecutor crate");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbPairExecutor crate", "wifiAdbActiveLog.txt");
        adbManager = manager;
        this.listener = listener;
    }

    /**
     * 设置配对端口
     */
    public void setPairPort(WifiAdbPort pairPort) {
        // pairTask reads pairPort on every pass, so it must be set before startPair. If it is
        // null, the task throws a NullPointerException on its first pass.
        this.pairPort = pairPort;
    }

    /**
     * 设置配对码
     */
    public void setPairCode(String code) {
        this.pairCode = code;
    }

    /**
     * 执行配对流程
     */
    public void startPair() {
        LogUtils2.writeRotatingLogA("WifiAdbPair run", "wifiAdbActiveLog.txt");
        // 仅在 Android 11 及以上且 AdbConfig.wifiAdbReady 时配对
        if (Build.VERSION.SDK_INT >= 30 && AdbConfig.wifiAdbReady) {
            // 设置配对码
            NativeUtils.setPin(pairCode);

            LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPair", "exe pair command");
            LogUtils2.writeRotatingLogA("WifiAdbPair exe pair command", "wifiAdbActiveLog.txt");
            // A new switch is made on each call and kept in pairConnection, which pairTask's loop
            // checks, so each pairing run has its own switch.
            pairConnection = new ScanSwitch(false);
            adbManager.setScanSwitch(pairConnection);
            pairConnection.setEnabled(true);
            // 交给执行线程运行配对任务

            if (adbManager.getModel().getExecThread() != null) {
                adbManager.getModel().getExecThread().setTask(pairTask);
                // 线程未启动则启动，否则直接运行
                if(!adbManager.getModel().getExecThread().isStarted()) {
                    LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPair exeThread start");
                    LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbPair exeThread start", "wifiAdbActiveLog.txt");
                    adbManager.getModel().getExecThread().start();
                } else {
                    LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPair exeThread run");
                    LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbPair exeThread run", "wifiAdbActiveLog.txt");
                    // When the thread is already started, its run() is called directly from this
                    // method on the caller's thread, instead of starting the thread again.
                    adbManager.getModel().getExecThread().run();
                }
            }
        }

    }

    /**
     * 配对任务：
     * 执行 adb pair 命令，成功则保存配对码和端口并回调；
     * 失败则等待重试，达到次数后发送失败事件并停止
     */
    private Runnable pairTask = new Runnable() {
        @Override
        public void run() {
            // 执行 adb pair 命令
            String result;
            // The pair command runs again on each pass, so every retry checks a fresh result.
            boolean isReturn = true;
            int connCount=0;
            // Each pass runs the pair command before taking the lock, so the native call does not
            // hold the pair lock.
            while (isReturn && pairConnection.isEnabled()) {
                result = NativeUtils.execCommand("pair 127.0.0.1:"+pairPort.getPairPort());
                synchronized (adbManager.getModel().getCommandRunnable().getPairLock()) { // 同步配对锁
                    LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPair","pair:"+result);
                    LogUtils2.writeRotatingLogA("WifiAdbPair pair:"+result, "wifiAdbActiveLog.txt");
                    // Only adb's "Successfully paired to" prefix counts as success; any other
                    // output counts as a failure.
                    if (result.startsWith("Successfully paired to")) {
                        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPair","pair success");
                        LogUtils2.writeRotatingLogA("WifiAdbPair pair success", "wifiAdbActiveLog.txt");
                        // 保存配对码和配对端口
                        DefaultPrefs.getInstance().put("code", pairCode);
                        // The code and the port are stored under the keys "code" and "wifiPort2".
                        DefaultPrefs.getInstance().put("wifiPort2", pairPort.getPairPort());
                        if(listener != null){ listener.onClose(); }
                        isReturn = false;
                    } else {
                        adbManager.getModel().getCommandRunnable().setPairWaiting(true);
                        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbPair","pair fail");
                        LogUtils2.writeRotatingLogA("WifiAdbPair pair fail", "wifiAdbActiveLog.txt");
                        // 达到最大次数：发送激活失败事件
                        if (connCount == maxRetries)  {
                            BusProvider.post(new WifiActivateEvent(2));
                            BusProvider.post(new WifiActivateEvent1(2));
                        }
                        try {
                            // This wait is timed: it returns after one second even with no notify,
                            // so retries come about once per second. The pair-waiting flag set
                            // above marks that this loop is waiting.
                            adbManager.getModel().getCommandRunnable().getPairLock().wait(1000);
                            // The stop comes after the wait, so the failure events posted above go
                            // out about one second before the manager stops.
                            if (connCount == maxRetries && adbManager != null) { adbManager.stop(); }
                        } catch (InterruptedException e) { e.printStackTrace(); }
                        // 失败计数
                        connCount++;
                    }
                }
            }
        }
    };
}
