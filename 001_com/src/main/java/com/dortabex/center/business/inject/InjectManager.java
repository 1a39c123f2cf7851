package com.dortabex.center.business.inject;

/**
 * The app's inject manager (ui.inject.InjectManager) under the names CheckConnectActivity1 uses.
 */
public class InjectManager {

    private static final InjectManager instance = new InjectManager();

    public static InjectManager getInstance() {
        return instance;
    }

    /**
     * Takes down the game guide the check page preloaded, when the page is left.
     */
    public void release() {
        com.dortabex.center.ui.inject.InjectManager.getInstance().hideGuide();
    }
}
