package com.dortabex.center.utils;

import android.content.Context;

import com.dortabex.center.application.ZApplication;

/**
 * A view id of this app by its resource name; 0 when there is none.
 */
public class IdUtils {

    public static int getId(String name) {
        Context context = ZApplication.getAppContext();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
