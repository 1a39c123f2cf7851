package com.dortabex.center.common.prefs;

/**
 * Another name that screens use for the default preferences file: the same store as {@link DefaultPrefs}.
 */
public final class PreferenceManager {

    private PreferenceManager() {
    }

    public static PrefsBase getInstance() {
        return DefaultPrefs.getInstance();
    }

    public static PrefsBase getStore() {
        return DefaultPrefs.getInstance();
    }
}
