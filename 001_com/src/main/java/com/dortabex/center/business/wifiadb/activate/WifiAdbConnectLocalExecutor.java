package com.dortabex.center.business.wifiadb.activate;

import android.os.Handler;

import com.dortabex.center.business.wifiadb.ScanSwitch;
import com.dortabex.center.business.wifiadb.WifiAdbActivateManagerImpl;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.iwifiadbtest.NativeUtils;
import com.dortabex.center.business.wifiadb.listener.AdbCommandListener;
import com.dortabex.center.utils.LogUtils2;

// -------------- 连接本地ADB --------------
public class WifiAdbConnectLocalExecutor {
    private WifiAdbActivateManagerImpl adbManager;
    private AdbCommandListener listener;
    // 连接超时时间（毫秒）
    private final int timeoutMs = 5000;
    // 是否正在连接中：控制超时检测
    private volatile boolean connecting;
    // 主线程Handler：用于延迟执行超时检查任务
    private Handler handler = new Handler();

    public WifiAdbConnectLocalExecutor(WifiAdbActivateManagerImpl manager, AdbCommandListener listener) {
        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbConnectLocalExecutor crate");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbConnectLocalExecutor crate", "wifiAdbActiveLog.txt");
        adbManager = manager;
        this.listener = listener;
    }

    /**
     * 尝试连接本地ADB服务（带超时检测）
     * 核心逻辑：执行adb connect命令→检测连接结果→失败则等待→超时主动终止
     */
    public void connectLocal() {
        // The connect command runs again each time the loop wakes, and the loop checks the new
        // result. It exits only on success or when the model's scan switch is off.
        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbConnectLocal", "connectPort:" + adbManager.getModel().getPort().getConnPort());
        LogUtils2.writeRotatingLogA("WifiAdbConnectLocal run", "wifiAdbActiveLog.txt");
        LogUtils2.writeRotatingLogA("WifiAdbConnectLocal exe connect command - connectPort: " + adbManager.getModel().getPort().getConnPort(), "wifiAdbActiveLog.txt");
        // 执行adb connect命令，连接本地127.0.0.1的连接端口
        String result = NativeUtils.execCommand("connect 127.0.0.1:" + adbManager.getModel().getPort().getConnPort());
        boolean isReturn = true; // 循环标记（true=未完成，false=完成）
        // 开始连接：标记为正在连接中，启动超时检测任务
        connecting = true;
        // The first check fires one second from here with elapsed 0, so the timeout is counted
        // from after the first connect command has already returned.
        scheduleTimeout(new ConnectTimeoutRunnable(0)); // 0为初始耗时（毫秒）
        // 循环检测连接结果，直到成功或开关关闭
        while (isReturn && adbManager.getModel().getScanSwitch().isEnabled()) {
            synchronized (adbManager.getModel().getCommandRunnable().getConnLock()) { // 同步连接锁
                // These prefixes match what adb prints for a new connection or an existing one.
                // Any other output, including an error, takes the wait branch.
                if (result.startsWith("connected to") || result.startsWith("already connected")) {
                    connecting = false; // 连接成功：停止超时检测
                    LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbConnectLocal", "connect success");
                    LogUtils2.writeRotatingLogA("WifiAdbConnectLocal connect success", "wifiAdbActiveLog.txt");
                    // 保存连接端口
                    DefaultPrefs.getInstance().put("wifiPort", adbManager.getModel().getPort().getConnPort());
                    if(listener != null){ listener.onCommandDone(); }
                    isReturn = false; // 结束循环
                } else {
                    connecting = true; // 连接失败：标记为正在连接，保持超时检测
                    adbManager.getModel().getCommandRunnable().setConnWaiting(true); // 标记连接等待中
                    LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbConnectLocal", "connect fail");
                    LogUtils2.writeRotatingLogA("WifiAdbConnectLocal connect fail", "wifiAdbActiveLog.txt");
                    try {
                        // The wait has no time limit and releases the lock until other code calls
                        // notify. setConnWaiting(true) just above marks that this loop is waiting.
                        adbManager.getModel().getCommandRunnable().getConnLock().wait(); // 等待唤醒
                        result = NativeUtils.execCommand("connect 127.0.0.1:" + adbManager.getModel().getPort().getConnPort());
                    } catch (InterruptedException e) { e.printStackTrace(); }
                }

            }
        }
    }

    /**
     * 封装超时检测Runnable，并延迟1秒执行
     * @param connectRunnable 连接超时Runnable
     */
    private void scheduleTimeout(ConnectTimeoutRunnable connectRunnable) {
        LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbConnectLocal timeoutRunnable");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbConnectLocal timeoutRunnable", "wifiAdbActiveLog.txt");
        // Each check is posted one second ahead, and the runnable reposts itself, so checks run
        // once per second.
        handler.postDelayed(connectRunnable, 1000);
    }

    /**
     * 将扫描开关交给管理器的模型
     * @param scanSwitch 扫描开关
     */
    public void attachCallback(ScanSwitch scanSwitch) {
        // connectLocal reads the model's scan switch on every loop pass, so the switch attached
        // here decides whether that loop keeps going.
        adbManager.getModel().setScanSwitch(scanSwitch);
    }

    /*
     * 私有内部类：连接超时检测Runnable
     * 功能：每秒检测一次连接状态，累计耗时，超时则停止连接流程；未超时则重新调度自身
     */
    private class ConnectTimeoutRunnable implements Runnable {
        private int elapsed; // 累计耗时（毫秒）
        /**
         * @param elapsedta 初始/累计耗时（毫秒）
         */
        public ConnectTimeoutRunnable(int elapsedta) {
            elapsed = elapsedta;
        }

        @Override
        public void run() {
            // 仅在正在连接时执行超时检测
            if (connecting) {
                // elapsed grows by 1000 after each check, so the checks see 0, 1000, 2000 and so
                // on. The sixth check, about six seconds after scheduling, sees 5000 and stops the
                // manager.
                if (elapsed >= timeoutMs) {
                    LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbConnectLocal ConnectTimeOutRunnable", "conn timeout");
                    LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbConnectLocal ConnectTimeOutRunnable conn timeout", "wifiAdbActiveLog.txt");
                    adbManager.stop(); // 超时停止
                    // 移除当前Runnable
                    handler.removeCallbacks(this);
                } else {
                    LogUtils2.logDebugFlagged("WifiAdbActivateManager WifiAdbConnectLocal ConnectTimeOutRunnable", "check timeout");
                    LogUtils2.writeRotatingLogA("WifiAdbActivateManager WifiAdbConnectLocal ConnectTimeOutRunnable check timeout", "wifiAdbActiveLog.txt");
                    // 未超时：重新调度自身，继续检测
                    scheduleTimeout(this);
                }
            } else {
                // 非连接状态：移除当前Runnable，终止检测
                handler.removeCallbacks(this);
            }
            // 累计耗时（增加1秒对应的毫秒数）
            elapsed += 1000;
        }
    }
}
