package com.dortabex.center.business.wifiadb;

import java.io.Serializable;

public class WifiAdbPort implements Serializable {
    private int connPort;
    private int pairPort;

    public int getConnPort() {
        return connPort;
    }

    public void setConnPort(int connPort) {
        this.connPort = connPort;
    }

    public int getPairPort() {
        return pairPort;
    }

    public void setPairPort(int pairPort) {
        this.pairPort = pairPort;
    }

    public void clear(){
        connPort = 0;
        pairPort = 0;
    }

    public boolean isOk(){
        return connPort != 0 && pairPort != 0;
    }
}
