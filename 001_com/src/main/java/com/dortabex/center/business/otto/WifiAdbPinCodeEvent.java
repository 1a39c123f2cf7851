package com.dortabex.center.business.otto;

/**
 * Carries the wireless debugging pairing code the user typed.
 */
public class WifiAdbPinCodeEvent extends BaseEvent {

    private String pinCode;

    public WifiAdbPinCodeEvent(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode;
    }
}
