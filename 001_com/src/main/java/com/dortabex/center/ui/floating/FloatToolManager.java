package com.dortabex.center.ui.floating;

/**
 * The floating ball and the toolbox, under the name that callers use where another
 * FloatWindowManager is imported: the same instance as {@link FloatWindowManager#getInstance()}.
 */
public final class FloatToolManager {

    private FloatToolManager() {
    }

    public static FloatWindowManager getInstance() {
        return FloatWindowManager.getInstance();
    }
}
