package com.dortabex.center.business.wifiadb;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.wifiadb.activate.WifiAdbConnectLocalExecutor;
import com.dortabex.center.business.wifiadb.activate.WifiAdbPairExecutor;
import com.dortabex.center.business.wifiadb.activate.WifiAdbTcpipExecutor;
import com.dortabex.center.business.wifiadb.listener.AdbCommandListener;
import com.dortabex.center.business.wifiadb.listener.AdbStateListener;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.LogUtils2;

public class WifiAdbActivateManagerImpl implements AdbCommandListener, AdbStateListener, WifiAdbPortScanner.PortCallback {
    private String pinCode;
    public int pendingConnPort;
    private boolean scanning = false;
    private Handler handler = new Handler();
    // 持有的数据模型
    private WifiAdbModel model;

    public WifiAdbActivateManagerImpl(Context context) {
        WifiAdbModel.Builder builder = new WifiAdbModel.Builder();
        model = builder
                .withPort(new WifiAdbPort())// 配对配置端口记录
                .withScanner(new WifiAdbPortScanner(this))// 创建监听端口扫描类
                .withExecThread(new WifiAdbExecThread())// 创建自己实现的Thread，进行命令任务执行区分
                .withCommandRunnable(new WifiAdbCommandRunnable(this))//请求执行命令任务
                .withScanSwitch(new ScanSwitch(false))// 创建扫描开关
                .withPairStep(new WifiAdbPairExecutor(this, this))// 创建配对类
                .withConnectStep(new WifiAdbConnectLocalExecutor(this, this))// 创建连接类
                .withCommandStep(new WifiAdbTcpipExecutor(context, this))// 创建命令执行类
                .build();
    }

    /**
     * 尝试激活：已连接过时直接连接
     */
    public void onConnect() {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl tryActivate");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl tryActivate", "wifiAdbActiveLog.txt");
        stop();
        boolean wifiadbisConnected = DefaultPrefs.getInstance().getBoolean("wifiadbConn2",false);
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl", "wifiadbIsConnected:" + wifiadbisConnected);
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl  wifiadbIsConnected:" + wifiadbisConnected, "wifiAdbActiveLog.txt");
        if (wifiadbisConnected) {
            LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl tryActivate");
            LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl  tryActivate", "wifiAdbActiveLog.txt");
            onMessage("");
        }
    }

    /**
     * 使用配对码执行激活
     * @param pin 配对码，为空时只进行连接
     */
    public void onMessage(String pin) {
        //已连接时不进行wifi配对
        if(SocketClient.isConnect){
            return;
        }
        this.pinCode = "";//先清空配对码
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl", "pinCode:" + pin);
                LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl pinCode : " + pin, "wifiAdbActiveLog.txt");
                exeCommand(pin);
            }
        });
    }

    private void exeCommand(String pin) {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl exeCommand");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl exeCommand", "wifiAdbActiveLog.txt");
        this.pinCode = pin;
        model.getPort().setConnPort(pendingConnPort);
        if (!TextUtils.isEmpty(pinCode)) {
            if (model.getPort() != null && model.getPort().isOk()) {
                startCommand(pinCode);
            } else {
                LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl exeCommand mPinCode is not empty " + " wifiPort.isOk is false ", "wifiAdbActiveLog.txt");
                LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl exeCommand mPinCode is not empty " + " wifiPort.isOk is false");
            }
        } else {
            if (model.getPort() != null && model.getPort().getConnPort() > 0) {
                model.getScanSwitch().setEnabled(true);
                model.getConnectStep().connectLocal();
            } else {
                LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl exeCommand mPinCode is empty " + " wifiPort.getConnPort() > 0 is false", "wifiAdbActiveLog.txt");
                LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl exeCommand mPinCode is empty " + " wifiPort.getConnPort() > 0 is false");
            }
        }
    }

    /**
     * 扫描连接端口
     */
    public void onDisconnect() {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl scanConnPort");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl scanConnPort", "wifiAdbActiveLog.txt");
        model.getScanner().startConnScan();
    }

    /**
     *扫描配对端口
     */
    public void onReady() {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl scanPairPort");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl scanPairPort", "wifiAdbActiveLog.txt");
        model.getScanner().startPairScan();
    }

    @Override
    public void onErrorCode(int connPort) {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl scanConnPortSuccess");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl scanConnPortSuccess", "wifiAdbActiveLog.txt");
        setConnPort2(connPort);
        long time = System.currentTimeMillis() - model.getScanner().scanStartTime;
        if (time > 3000) {
            LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl scanConnPort-log time：" + time);
            LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl scanConnPort-log time : " + time, "wifiAdbActiveLog.txt");

            if (DefaultPrefs.getInstance().getBoolean("wifiadbConn2",false)) {
                onConnect();
            }
        }
    }

    /**
     * 存储获取到的配对端口
     * @param pairPort
     */
    @Override
    public void onPairPortFound(int pairPort) {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl scanPairPortSuccess");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl scanPairPortSuccess", "wifiAdbActiveLog.txt");
        model.getPort().setPairPort(pairPort);
        if (!TextUtils.isEmpty(pinCode)) {
            startCommand(pinCode);
        }
    }

    /**
     * 开始进行命令执行
     * @param pin
     */
    private void startCommand(String pin) {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl", "start runCommRunnable");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl start runCommRunnable", "wifiAdbActiveLog.txt");
        model.getCommandRunnable().setPort(model.getPort());
        model.getCommandRunnable().setPinCode(pin);
        handler.removeCallbacks(model.getCommandRunnable());
        handler.post(model.getCommandRunnable());
    }

    public void runCommand(WifiAdbPort port, String pin) {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl runCommand");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl runCommand", "wifiAdbActiveLog.txt");
        model.getPairStep().setPairPort(port);
        model.getPairStep().setPairCode(pin);
        model.getPairStep().startPair();
    }

    @Override
    public void onClose() {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl pairSuccess");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl pairSuccess", "wifiAdbActiveLog.txt");
        model.getConnectStep().connectLocal();
    }

    @Override
    public void onCommandDone() {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl connecSuccess");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl connecSuccess", "wifiAdbActiveLog.txt");
        model.getCommandStep().runTcpip();
    }

    /**
     * 停止执行线程和待执行的命令
     */
    public void stop() {
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl stop");
        LogUtils2.writeRotatingLogA("WifiAdbActivateManagerImpl stop", "wifiAdbActiveLog.txt");

        if (model.getExecThread() != null) {
            model.getScanSwitch().setEnabled(false);
            model.getExecThread().stopThread();
        }
        handler.removeCallbacks(model.getCommandRunnable());
    }

    public void setConnPort2(int connPort) {
        this.pendingConnPort = connPort;
    }

    public void setScanSwitch(ScanSwitch scanSwitch) {
        model.setScanSwitch(scanSwitch);
        model.getConnectStep().attachCallback(scanSwitch);
        model.getCommandStep().attachCallback(scanSwitch);
    }

    public void onEnabledChanged(boolean scanning) {
        this.scanning = scanning;
    }

    public WifiAdbModel getModel() {
        return model;
    }
}
