/*
 * Describes one device: its name, address, mode, supported channels, and its serial, hardware,
 * chip, project and firmware numbers. Supported channels are kept as a bit mask built from the
 * CHANNEL_ constants, and checkSupportChannel tests that mask. Every other member just stores and
 * returns a value.
 */
package com.dortabex.center.bean;

public class BetopDeviceInfo {

    /**
     * mode holds one of these as a plain int. Nothing here checks that a value passed to setMode
     * is one of them.
     */
    public final static int MODE_BFM = 1;
    public final static int MODE_GTT = 4;
    public final static int MODE_DIR = 2;

    /**
     * Each channel value is a distinct single bit, so several can be ORed into supportChannel. For
     * example, CHANNEL_HID | CHANNEL_DIR gives 5.
     */
    public final static int CHANNEL_HID = 1;
    public final static int CHANNEL_GTT = 2;
    public final static int CHANNEL_DIR = 4;
    public final static int CHANNEL_TET = 8;

    private String deviceName;
    private String address;
    private int mode;
    private int supportChannel;
    /**
     * serialNumber starts as an empty string, while the other String fields start as null.
     */
    private String serialNumber = "";//序列号
    private String hardWareNumber;//硬件号
    private String chipNumber;//芯片
    private int projectNumber;//项目号
    private int firmwareNumber;//固件号
    private int firmwareNumberUsb;//固件号

    private int otherDeviceClass;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSupportChannel() {
        return supportChannel;
    }

    public void setSupportChannel(int supportChannel) {
        this.supportChannel = supportChannel;
    }

    /**
     * Returns true only if every bit of channel is set in supportChannel. With supportChannel 5:
     * channel 4 gives 5 & 4 = 4, so true; channel 2 gives 0, so false; a combined 3 gives 1, not
     * 3, so false. Passing 0 always returns true.
     */
    public boolean checkSupportChannel(int channel) {
        return ((supportChannel & channel) == channel);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHardWareNumber() {
        return hardWareNumber;
    }

    public void setHardWareNumber(String hardWareNumber) {
        this.hardWareNumber = hardWareNumber;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    public void setChipNumber(String chipNumber) {
        this.chipNumber = chipNumber;
    }

    public int getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(int projectNumber) {
        this.projectNumber = projectNumber;
    }

    public int getFirmwareNumber() {
        return firmwareNumber;
    }

    public void setFirmwareNumber(int firmwareNumber) {
        this.firmwareNumber = firmwareNumber;
    }

    public int getFirmwareNumberUsb() {
        return firmwareNumberUsb;
    }

    public void setFirmwareNumberUsb(int firmwareNumberUsb) {
        this.firmwareNumberUsb = firmwareNumberUsb;
    }

    public int getOtherDeviceClass() {
        return otherDeviceClass;
    }

    public void setOtherDeviceClass(int otherDeviceClass) {
        this.otherDeviceClass = otherDeviceClass;
    }
}
