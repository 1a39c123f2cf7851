package com.dortabex.center.bean;

import java.io.Serializable;

public class DfuDevicesBean implements Serializable {
    private String deviceName;
    private String type;
    private String url;
    private String desc;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public DfuDevicesBean(String type, String url, String deviceName, String desc) {
        this.type = type;
        this.url = url;
        this.deviceName = deviceName;
        this.desc = desc;
    }
}
