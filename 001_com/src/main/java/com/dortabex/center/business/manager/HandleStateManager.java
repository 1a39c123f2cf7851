package com.dortabex.center.business.manager;

import com.dortabex.center.ui.inject.SocketClient;

/**
 * The inject state the device pages show: "1" while the inject server is connected, else "0".
 */
public class HandleStateManager {

    private static final HandleStateManager instance = new HandleStateManager();

    public static HandleStateManager getInstance() {
        return instance;
    }

    public String getInjectState() {
        return SocketClient.isConnect ? "1" : "0";
    }
}
