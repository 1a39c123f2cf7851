package com.dortabex.center.common.prefs;

/**
 * Another name that screens use for the default preferences file: the same store as {@link DefaultPrefs}.
 */
public final class PrefsManager {

    private PrefsManager() {
    }

    public static PrefsBase getInstance() {
        return DefaultPrefs.getInstance();
    }
}
