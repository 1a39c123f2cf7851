package com.dortabex.center.business.wifiadb;

import android.content.Context;

import com.dortabex.center.business.wifiadb.callback.WifiAdbCallback;

public class WifiAdbFacadeImpl implements WifiAdbCallback {
    private Context context;
    private WifiAdbActivateManagerImpl manager;

    public WifiAdbFacadeImpl(Context context) {
        this.context = context;
        manager = new WifiAdbActivateManagerImpl(context);
    }

    @Override
    public void onMessage(String pin) {
        manager.onMessage(pin);
    }

    @Override
    public void onConnect() {
        manager.onDisconnect();
    }

    @Override
    public void onEnabledChanged(boolean scanning) {
        manager.onEnabledChanged(scanning);
    }

    @Override
    public void onErrorCode(int code) {
        manager.setConnPort2(code);
    }

    @Override
    public void onDisconnect() {
        manager.onReady();
    }

    @Override
    public void onReady() {
        manager.stop();
    }

    @Override
    public void onClose() {
        manager.onConnect();
    }
}
