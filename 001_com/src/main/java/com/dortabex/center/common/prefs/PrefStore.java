package com.dortabex.center.common.prefs;

/**
 * Another name that screens use for the default preferences file: the same store as {@link DefaultPrefs}.
 */
public final class PrefStore {

    private PrefStore() {
    }

    public static PrefsBase getInstance() {
        return DefaultPrefs.getInstance();
    }
}
