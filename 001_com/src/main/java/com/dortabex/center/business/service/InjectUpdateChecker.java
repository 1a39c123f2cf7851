package com.dortabex.center.business.service;

import com.dortabex.center.business.manager.InjectStateManager;

/**
 * The inject server update check under the name DeviceView uses.
 */
public class InjectUpdateChecker {

    private static final InjectUpdateChecker instance = new InjectUpdateChecker();

    public static InjectUpdateChecker getInstance() {
        return instance;
    }

    public boolean hasUpdate() {
        return InjectStateManager.getInstance().hasUpdate();
    }
}
