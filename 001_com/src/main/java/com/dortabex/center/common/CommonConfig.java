package com.dortabex.center.common;

import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.prefs.PrefsBase;

/**
 * Another name some screens use for the default preferences file ({@link DefaultPrefs}).
 */
public final class CommonConfig {

    private CommonConfig() {
    }

    public static PrefsBase getInstance() {
        return DefaultPrefs.getInstance();
    }
}
