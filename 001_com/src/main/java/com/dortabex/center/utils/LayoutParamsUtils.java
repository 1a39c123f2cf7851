package com.dortabex.center.utils;

import android.os.Build;
import android.view.WindowManager;

/**
 * Lets a floating window's fresh layout params reach into the display cutout, so overlays line up
 * with the game drawn under the notch; Huawei's own notch flag is added on its phones.
 */
public class LayoutParamsUtils {

    public static void applyDefaults(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        HuaweiNotchUtils.addHuaweiNotchFlag(params);
    }

    public static void applyFlags(WindowManager.LayoutParams params) {
        applyDefaults(params);
    }
}
