package com.dortabex.center.business.manager;

import com.dortabex.center.ui.inject.SocketClient;

/**
 * Where the key setting tutorials' videos are (InjectFileManager's folder), and whether the
 * mapping business can go on: the inject server is connected. The class itself is the lock NFC
 * reads hold.
 */
public class BusinessLock {

    private static final BusinessLock instance = new BusinessLock();

    public String resourceDir;
    public String videoDir;

    public static BusinessLock getInstance() {
        instance.resourceDir = InjectFileManager.getInstance().dataPath;
        instance.videoDir = InjectFileManager.getInstance().dataPath;
        return instance;
    }

    public boolean isAvailable() {
        return SocketClient.isConnect;
    }
}
