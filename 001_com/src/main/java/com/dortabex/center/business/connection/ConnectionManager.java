package com.dortabex.center.business.connection;

import com.dortabex.center.business.manager.FirmwareManager;

/**
 * FirmwareManager, which the DFU dialog sets up, under the name it holds it by.
 */
public class ConnectionManager {

    public static FirmwareManager getInstance() {
        return FirmwareManager.getInstance();
    }
}
