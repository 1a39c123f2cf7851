/*
 * Event pairing a device address string with an isLast flag; both come from the constructor and
 * can be changed later through setters. Nothing here checks the address format or interprets the
 * flag.
 */
package com.dortabex.center.business.otto;

/**
 * 描述: 二代手柄对码， 配置界面
 *
 */

public class TestEvent extends BaseEvent {
    private String deviceAddress;
    private boolean isLast;

    public TestEvent(String deviceAddress, boolean isLast) {
        this.deviceAddress = deviceAddress;
        this.isLast = isLast;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }
}
