package com.dortabex.center.business.manager;

import com.dortabex.center.ui.inject.SocketClient;
import com.zennemex.injectmotionevent.utils.Config;

/**
 * Whether the running inject server is older than the one this app carries (Config.VERSION):
 * known only once the server has told its version.
 */
public class InjectStateManager {

    private static final InjectStateManager instance = new InjectStateManager();

    public static InjectStateManager getInstance() {
        return instance;
    }

    public int getLatestVersion() {
        return Integer.parseInt(Config.VERSION);
    }

    public boolean hasUpdate() {
        return SocketClient.injectVersion != 0 && SocketClient.injectVersion < getLatestVersion();
    }

    public boolean hasInjectUpdate() {
        return hasUpdate();
    }
}
