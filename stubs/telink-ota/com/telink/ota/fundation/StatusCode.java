// A small working replacement for the Telink BLE OTA SDK: the OTA status codes with their descriptions.
package com.telink.ota.fundation;

public enum StatusCode {
    SUCCESS(0, "ota success"),
    STARTED(1, "ota started"),
    STOPPED(2, "ota stopped"),
    BUSY(3, "ota busy"),
    REBOOTING(4, "device rebooting"),
    FAIL_SERVICE_NOT_FOUND(-1, "ota fail: service not found"),
    FAIL_CHECKSUM(-2, "ota fail: the device's checksum differs");

    private final int code;
    private final String desc;

    StatusCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
