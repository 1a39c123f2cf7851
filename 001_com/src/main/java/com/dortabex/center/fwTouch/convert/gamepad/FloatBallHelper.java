/*
 * Handles touches on the floating ball, and only while AppState.isEffectPlaying is set and
 * retryIndex is not 2. An ACTION_DOWN schedules a one-second delayed call to
 * showSuspendingBall(true), but only when the "suspending_ball_visible" preference is false. Any
 * other action cancels that pending call and then runs an action at most once per 500 ms. When a
 * virtual panel exists, the action shows the ball and closes the adapter windows; otherwise it
 * removes the toolbar and opens the key template window for the selected tag. The runnable and the
 * last click time are static, so every caller shares them.
 */
package com.dortabex.center.fwTouch.convert.gamepad;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.floating.SuspendBallManager;
import com.dortabex.center.ui.inject.FloatWindowManager;

public class FloatBallHelper {

    // 长按悬浮球
    private static Runnable hideBallRunnable = new Runnable() {
        @Override
        public void run() {
            SuspendBallManager.getInstance().showSuspendingBall(true);
        }
    };
    // 上一次点击时间
    private static long lastClickTime = 0;

    public static void onFloatBallTouch(int x, int action) {
        if (!AppState.isEffectPlaying) {
            return;
        }
        if (AppState.retryIndex == 2) return;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!DefaultPrefs.getInstance().getBoolean("suspending_ball_visible", true)) {
                    // 长按隐藏悬浮球 1秒
                    ZApplication.runDelayed(hideBallRunnable, 1000);
                }
                break;
            // Every action other than ACTION_DOWN lands here, including moves, so any movement
            // within the second cancels the delayed call.
            default:
                ZApplication.cancelRunnable(hideBallRunnable);
                long currentTime = SystemClock.uptimeMillis();
                // lastClickTime only advances when an event is accepted. With events at 1000 and
                // 1300 ms, the second is ignored (300 ≤ 500); one at 1600 ms is accepted.
                if ((currentTime - lastClickTime) > 500) {
                    lastClickTime = currentTime;
                    if (FloatWindowManager.getInstance().hasVirtualPanel()) {
                        showFloatBall();
                    } else {
                        showMessage(AppState.selectedTag);
                    }
                }
                break;
        }
    }

    /**
     * 移除工具栏并展示按键模板窗口
     */
    public static void showMessage(final String tag) {
        // Posted to the main thread because it changes windows, and touch handling may not run on
        // that thread.
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SuspendBallManager.getInstance().removeTool();
                com.dortabex.center.ui.inject.FloatWindowManager.getInstance().showKeyTemplateWindow(tag);
            }
        });
    }

    /**
     * 展示悬浮球
     */
    public static void showFloatBall() {
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SuspendBallManager.getInstance().showSuspendingBall(false);
                // 关闭弹窗ui
                com.dortabex.center.ui.inject.FloatWindowManager.getInstance().dismissAdapterWindows(AppState.selectedTag);
            }
        });
    }
}
