package com.dortabex.center.ui.inject;

/**
 * The mapping's overlay windows, under the name that callers use where another FloatWindowManager
 * is imported: the same instance as {@link FloatWindowManager#getInstance()}.
 */
public final class InjectActionManager {

    private InjectActionManager() {
    }

    public static FloatWindowManager getInstance() {
        return FloatWindowManager.getInstance();
    }
}
