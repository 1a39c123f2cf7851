/*
 * Stores small settings in private SharedPreferences: a per-bundle mode integer in the "setting"
 * file, and the floating action point's last x and y in the "action_point" file, which
 * FloatWindowManager reads back when it places the point.
 */
package com.dortabex.center.ui.floatwindow;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortabex.center.application.ZApplication;

public class ActionPointPrefs {
    public static void saveMode(Context context, String bundleIdentifier, int mode) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The key is the bundle identifier with "mode" appended, so each identifier keeps its own
        // value.
        preferences.edit().putInt(bundleIdentifier + "mode", mode).apply();
    }

    public static void savePosition(int x, int y) {
        ZApplication.getContext()
                .getSharedPreferences("action_point", Context.MODE_PRIVATE)
                .edit().putInt("action_point_position_x", x)
                .apply();

        ZApplication.getContext()
                .getSharedPreferences("action_point", Context.MODE_PRIVATE)
                .edit().putInt("action_point_position_y", y)
                .apply();
    }

    public static int getPositionX() {
        // Returns 0 when nothing was saved, and showActionPoint treats 0 as unset, so a stored 0
        // cannot be told apart from no value.
        return ZApplication.getContext()
                .getSharedPreferences("action_point", Context.MODE_PRIVATE)
                .getInt("action_point_position_x", 0);
    }

    public static int getPositionY() {
        return ZApplication.getContext()
                .getSharedPreferences("action_point", Context.MODE_PRIVATE)
                .getInt("action_point_position_y", 0);
    }
}
