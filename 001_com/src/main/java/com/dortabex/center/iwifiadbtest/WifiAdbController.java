package com.dortabex.center.iwifiadbtest;

/**
 * Starts the Wi-Fi ADB self-activation on this phone: the floating keypad (InputNumView) takes the
 * pairing code that the system's wireless debugging page shows, finds the pairing and connect ports
 * over mDNS and runs pair, connect and "tcpip 5555" through the native ADB client.
 */
public class WifiAdbController {
    private static final WifiAdbController instance = new WifiAdbController();

    private WifiAdbController() {
    }

    public static WifiAdbController getInstance() {
        return instance;
    }

    public void start() {
        InputWindowManager.getInstance().showWindows();
    }
}
