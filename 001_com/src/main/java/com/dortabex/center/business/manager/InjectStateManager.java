package com.dortabex.center.business.manager;

import com.dortabex.center.ui.inject.SocketClient;

/**
 * Whether the running inject server is older than the one this app carries (the built
 * InjectServer, which announces version:410): known only once the server has told its version.
 */
public class InjectStateManager {

    private static final InjectStateManager instance = new InjectStateManager();

    public static InjectStateManager getInstance() {
        return instance;
    }

    public int getLatestVersion() {
        return 410;
    }

    public boolean hasUpdate() {
        return SocketClient.injectVersion != 0 && SocketClient.injectVersion < getLatestVersion();
    }
}
