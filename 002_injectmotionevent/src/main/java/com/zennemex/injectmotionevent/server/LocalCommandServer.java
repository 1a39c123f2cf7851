package com.zennemex.injectmotionevent.server;

import com.zennemex.injectmotionevent.inject.TouchInjector;
import com.zennemex.injectmotionevent.util.Config;

/**
 * Switches the injection of the mapped keys on and off: off while the app's key setting window is
 * open or in the app's normal (non-mapping) mode, and while no mapped game is open.
 */
public class LocalCommandServer {
    private static final LocalCommandServer instance = new LocalCommandServer();

    public static LocalCommandServer getInstance() {
        return instance;
    }

    public void setInjectMode(boolean enabled) {
        Config.injectEnabled = enabled;
        if (!enabled) {
            TouchInjector.getInstance().clear();
        }
    }

    public void setInGame(boolean inGame) {
        Config.gameOpened = inGame;
        if (!inGame) {
            TouchInjector.getInstance().clear();
        }
    }
}
