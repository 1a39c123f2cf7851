package com.dortabex.center.application;

import android.content.Context;

/**
 * Another name some screens use for the application context of {@link ZApplication}.
 */
public final class AppContextHolder {

    private AppContextHolder() {
    }

    public static Context get() {
        return ZApplication.getAppContext();
    }

    public static Context getContext() {
        return ZApplication.getAppContext();
    }
}
