/*
 * Eagerly created singleton that only supplies the preferences file name to its PrefsBase parent;
 * every caller shares one instance.
 */
package com.dortabex.center.common.prefs;

public final class DefaultPrefs extends PrefsBase{

    private static DefaultPrefs INSTANCE = new DefaultPrefs();

    private DefaultPrefs(){

    }

    public static DefaultPrefs getInstance(){
        return INSTANCE;
    }

    @Override
    public String getPrefsName() {
        return "dortabex_sharePrefs_default";
    }
}
