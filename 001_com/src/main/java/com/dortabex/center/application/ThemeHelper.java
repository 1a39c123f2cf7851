/*
 * Returns a fixed flag value and a fixed style resource through two static getters.
 */
package com.dortabex.center.application;

import com.dortabex.center.R;

public class ThemeHelper {
    public static int getFlagValue() {
        return 0X00000101;
    }

    public static int getThemeStyle() {
        return R.style.BetopRedStyle;
    }

}
