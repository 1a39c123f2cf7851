package com.dortabex.center.business.service;

import com.dortabex.center.business.manager.HandleStateManager;

/**
 * The inject state under the name DeviceView uses.
 */
public class InjectManager {

    private static final InjectManager instance = new InjectManager();

    public static InjectManager getInstance() {
        return instance;
    }

    public String getInjectStatus() {
        return HandleStateManager.getInstance().getInjectState();
    }
}
