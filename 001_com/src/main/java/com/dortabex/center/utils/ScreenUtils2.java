package com.dortabex.center.utils;

import android.content.Context;
import android.view.View;

/**
 * Screen helpers for the floating setting views: dp to pixels, whether a navigation bar shows,
 * and hiding the system bars behind a view.
 */
public class ScreenUtils2 {

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean hasNavigationBar(Context context) {
        return SystemUtils.hasNavigationBar(context);
    }

    /**
     * Hides the status and navigation bars while the view shows; a swipe brings them back for a
     * moment.
     */
    public static void setFullScreen(View view, Context context) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
