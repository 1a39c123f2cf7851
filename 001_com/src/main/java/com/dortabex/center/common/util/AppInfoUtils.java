package com.dortabex.center.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * This app's label, and the hash that names downloaded files.
 */
public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    public static String hash(String text) {
        return StringUtils.digest(text);
    }
}
