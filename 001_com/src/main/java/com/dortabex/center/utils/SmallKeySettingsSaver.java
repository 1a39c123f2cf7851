/*
 * Applies a SettingParameter: each value is persisted in DefaultPrefs, and the ones that affect
 * running components are pushed to them at once. The floating ball moves only when its stored
 * position differs from the requested one, using margins read from dimension resources. The
 * quasi-heart sight is saved under AppState.selectedTag. The stay-vision and mouse-speed settings
 * are then stored and sent through the inject, floating-window and GATT managers.
 */
package com.dortabex.center.utils;

import android.content.Context;

import com.dortabex.center.R;
import com.dortabex.center.business.manager.QuasiHeartSightStore;
import com.dortabex.center.application.AppState;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.floating.SuspendBallManager;
import com.dortabex.center.ui.floating.FloatingWindowHelper;
import com.dortabex.center.ui.gatt.GattManager;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.widget.kmp.mapping.SettingParameter;


public class SmallKeySettingsSaver {
    /**
     * Small-key visibility is stored as 1 for shown and 0 for hidden, alongside the raw alpha and
     * ball-visibility values.
     */
    public static void applySettings(Context context,SettingParameter parameter){
        DefaultPrefs.getInstance().put("smallKeyShowOrHideState", parameter.isSmallKeyShow()? 1:0);
        DefaultPrefs.getInstance().put("smallKeyAlpha", parameter.getSmallKeyAlpha());
        DefaultPrefs.getInstance().put("suspending_ball_visible", parameter.getSuspendingBallVisible());
        int right_margin = context.getResources().getDimensionPixelSize(R.dimen.px1500);
        int left_margin = context.getResources().getDimensionPixelSize(R.dimen.px200);
        int expandIconSize = context.getResources().getDimensionPixelSize(R.dimen.px70);

        int ballCurPosition = DefaultPrefs.getInstance().getInt("suspending_ball_position", 0);
        int ballPosition = parameter.getBallPosition();
        // Positions 0, 1 and 2 each store the new value, reset FloatingWindowHelper to (0, 0) and
        // move the ball. Any other changed value is neither stored nor applied, so the old
        // position stays in the prefs.
        if (ballCurPosition != ballPosition) {
            if (ballPosition == 0) {
                DefaultPrefs.getInstance().put("suspending_ball_position", 0);
                FloatingWindowHelper.setPosition(0, 0);
                SuspendBallManager.getInstance().moveBall(right_margin, -expandIconSize);

            } else if (ballPosition == 1) {
                DefaultPrefs.getInstance().put("suspending_ball_position", 1);
                FloatingWindowHelper.setPosition(0, 0);
                SuspendBallManager.getInstance().moveBall(-expandIconSize, left_margin);
            } else if (ballPosition == 2) {
                DefaultPrefs.getInstance().put("suspending_ball_position", 2);
                FloatingWindowHelper.setPosition(0, 0);
                int[] screenSize = SystemUtils.getScreenSize(false);
                SuspendBallManager.getInstance().moveBall(screenSize[0] - expandIconSize, left_margin);
            }
        }
        // Stored per AppState.selectedTag, so each selected game keeps its own sight.
        QuasiHeartSightStore.getInstance().saveSight(AppState.selectedTag,parameter.getQuasiHeartSight());
        DefaultPrefs.getInstance().put("wzry_stayvision_switch",parameter.getStayVisionSwitch());
        DefaultPrefs.getInstance().put("wzry_stayvision_hint_switch",parameter.getStayVisionHintSwitch());
        InjectGameManager.getInstance().sendStayVision();
        // The speed travels as an action string, so a speed of 5 is sent as "mouseSpeed#5" and
        // then stored as mouse_speed.
        FloatWindowManager.getInstance().sendAction("mouseSpeed#" + parameter.getMouseSpeed());
        DefaultPrefs.getInstance().put("mouse_speed", parameter.getMouseSpeed());
        GattManager.getInstance().sendNativeMouse();

    }

}
