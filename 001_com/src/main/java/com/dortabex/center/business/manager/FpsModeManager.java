package com.dortabex.center.business.manager;

/**
 * AppWhitelist's smart FPS check under the names the older key views use.
 */
public class FpsModeManager {

    private static final FpsModeManager instance = new FpsModeManager();

    public static FpsModeManager getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return AppWhitelist.getInstance().containsCurrentApp();
    }

    public boolean isFpsMode() {
        return AppWhitelist.getInstance().shouldFilter();
    }
}
