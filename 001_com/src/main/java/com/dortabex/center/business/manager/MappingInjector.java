package com.dortabex.center.business.manager;

import com.dortabex.center.utils.DeviceUtils;

/**
 * Whether key injection works on the controller's mode (the direction mode), under the name
 * DeviceView2 uses.
 */
public class MappingInjector {

    private static final MappingInjector instance = new MappingInjector();

    public static MappingInjector getInstance() {
        return instance;
    }

    public boolean isInjectEnabled() {
        return DeviceUtils.isInjectMode();
    }
}
