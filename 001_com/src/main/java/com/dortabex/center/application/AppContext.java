package com.dortabex.center.application;

import android.content.Context;

/**
 * The name the older screens use for the application: the context comes from {@link ZApplication}
 * and the backend address from {@link AppUrls}.
 */
public final class AppContext {

    private AppContext() {
    }

    public static Context get() {
        return ZApplication.getAppContext();
    }

    public static Context getContext() {
        return ZApplication.getAppContext();
    }

    public static Context getAppContext() {
        return ZApplication.getAppContext();
    }

    public static ZApplication getInstance() {
        return ZApplication.getInstance();
    }

    /** The backend endpoint that requests are built on. */
    public static String getBaseUrl() {
        return AppUrls.getPubUrl();
    }

    public static String getApiHost() {
        return AppUrls.getPubUrl();
    }
}
