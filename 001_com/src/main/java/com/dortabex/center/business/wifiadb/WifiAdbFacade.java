package com.dortabex.center.business.wifiadb;

import android.content.Context;

import com.dortabex.center.business.wifiadb.callback.WifiAdbCallback;

public class WifiAdbFacade {
    private static WifiAdbFacade instance;
    private Context context;
    private WifiAdbCallback manager;

    private WifiAdbFacade(Context context) {
        this.context = context;
        manager = new WifiAdbFacadeImpl(context);
    }

    public static WifiAdbFacade getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiAdbFacade.class) {
                if (instance == null) {
                    instance = new WifiAdbFacade(context);
                }
            }
        }
        return instance;
    }

    /**
     * 使用配对码开始
     */
    public void runWithPin(String pin) {
        manager.onMessage(pin);
    }

    /**
     * 扫描连接端口
     */
    public void scanConnPort() {
        manager.onConnect();
    }

    /**
     * 扫描配对端口
     */
    public void scanPairPort() {
        manager.onDisconnect();
    }

    /**
     * 停止服务
     */
    public void stop() {
        manager.onReady();
    }

    /**
     * 尝试激活
     */
    public void tryActivate() {
        manager.onClose();
    }

    public void setScanning(boolean scanning) {
        manager.onEnabledChanged(scanning);
    }
    public void setConnPort(int port){
        manager.onErrorCode(port);
    }
}
