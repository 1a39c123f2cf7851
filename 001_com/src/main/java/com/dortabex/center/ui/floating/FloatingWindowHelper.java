package com.dortabex.center.ui.floating;

import android.content.Context;

import com.dortabex.center.business.manager.AppInjectModeManager;
import com.dortabex.center.common.prefs.DefaultPrefs;

/**
 * Settings behind the floating ball: where the user left it (0 means not moved: the ball goes to
 * the default spot of the chosen edge) and the mapping mode chosen for each game in the toolbox.
 */
public final class FloatingWindowHelper {

    private FloatingWindowHelper() {
    }

    public static int getBallX() {
        return DefaultPrefs.getInstance().getInt("suspending_ball_x", 0);
    }

    public static int getBallY() {
        return DefaultPrefs.getInstance().getInt("suspending_ball_y", 0);
    }

    public static void setPosition(int x, int y) {
        DefaultPrefs.getInstance().putInt("suspending_ball_x", x);
        DefaultPrefs.getInstance().putInt("suspending_ball_y", y);
    }

    /**
     * The ball has slid to the screen's edge after a drag: it stays there next time.
     */
    public static void onEdgeReached(int x, int y) {
        setPosition(x, y);
    }

    /**
     * Keeps the mapping mode picked for the game (0 advanced, 1 normal, 2 native).
     */
    public static void applyMode(Context context, String packageName, int mode) {
        AppInjectModeManager.getInstance().recordInjectMode(packageName, mode);
    }
}
