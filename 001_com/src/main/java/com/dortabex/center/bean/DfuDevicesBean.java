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

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() { return desc; }

    public DfuDevicesBean(String type, String url, String deviceName, String desc) {
        this.type = type;
        this.url = url;
        this.deviceName = deviceName;
        this.desc = desc;
    }
}
