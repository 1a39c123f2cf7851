package com.dortabex.center.business.wifiadb;

import com.dortabex.center.utils.LogUtils2;

public class WifiAdbCommandRunnable implements Runnable{
    private WifiAdbActivateManagerImpl manager;
    private WifiAdbPort port;
    private String pinCode;
    private final Object connLock = new Object();
    private final Object pairLock = new Object();
    private final Object stopLock = new Object();
    private boolean connWaiting;
    private boolean pairWaiting;
    private boolean stopWaiting;

    public WifiAdbCommandRunnable(WifiAdbActivateManagerImpl manager) {
        this.manager = manager;
    }

    public void setPort(WifiAdbPort port) {
        this.port = port;
    }
    public void setPinCode(String code){
        this.pinCode = code;
    }
    public Object getConnLock() {
        return this.connLock;
    }
    public void setConnWaiting(boolean needLock) {
        this.connWaiting = needLock;
    }
    public Object getPairLock(){
        return this.pairLock;
    }
    public void setPairWaiting(boolean needLock){
        this.pairWaiting = needLock;
    }
    public Object getStopLock(){
        return this.stopLock;
    }
    public void setStopWaiting(boolean needLock){
        this.stopWaiting = needLock;
    }

    @Override
    public void run() {
        synchronized (this.connLock){
            if(this.connWaiting){
                this.connWaiting = false;
                this.connLock.notify();
            }
        }
        synchronized (this.pairLock){
            if(this.pairWaiting){
                this.pairWaiting = false;
                this.pairLock.notify();
            }
        }
        synchronized (this.stopLock){
            if(this.stopWaiting){
                this.stopWaiting = false;
                this.stopLock.notify();
            }
        }
        LogUtils2.logDebugFlagged("WifiAdbActivateManagerImpl", "start runCommand");
        manager.runCommand(this.port, this.pinCode);
    }
}
