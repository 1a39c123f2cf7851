package com.dortabex.center.bean;

import java.io.Serializable;

public class DeviceUpdateBean implements Serializable {
    private String deviceName;
    private String deviceType;
    private String otaScanMatch;
    private String reconnectMatch;
    private String uploadMatch;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOtaScanMatch() {
        return otaScanMatch;
    }

    public void setOtaScanMatch(String otaScanMatch) {
        this.otaScanMatch = otaScanMatch;
    }

    public void setReconnectMatch(String reconnectMatch) {
        this.reconnectMatch = reconnectMatch;
    }

    public String getUploadMatch() {
        return uploadMatch;
    }

    public void setUploadMatch(String uploadMatch) {
        this.uploadMatch = uploadMatch;
    }
}
