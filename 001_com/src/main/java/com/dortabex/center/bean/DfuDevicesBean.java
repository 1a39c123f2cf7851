package com.dortabex.center.bean;

import java.io.Serializable;

public class DfuDevicesBean implements Serializable {
    private String deviceName;
    private String type;
    private String url;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
