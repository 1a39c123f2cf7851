package com.dortabex.center.application;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen and language kinds that some lists size their text by.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** 1 on a large screen (a tablet: smallest width of 600 dp or more), else 0. */
    public static int getScreenType(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600 ? 1 : 0;
    }

    /** 1 for Chinese, 2 for English, as {@link LocaleManager#getLanguageSetting}. */
    public static int getLanguageType(Context context) {
        return LocaleManager.getLanguageSetting(context);
    }
}
