package com.dortabex.center.ui.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.MaotouPoint;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.inject.InjectActionManager;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.weapons.WeaponsMgr;
import com.dortabex.center.ui.widget.ActionPoint;
import com.dortabex.center.ui.widget.MaotouToolController;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.ScreenUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;

/**
 * 悬浮显示管理类，支持显示悬浮球，工具箱
 *
 */
public class FloatWindowManager {

    /**
     * Created eagerly on class load, and construction reads ZApplication.getAppContext(), so this
     * class must not be touched before the application context exists.
     */
    private static final FloatWindowManager instance = new FloatWindowManager();
    public WindowManager.LayoutParams ballParams;
    public ActionPoint ballView;
    private MaotouToolController toolView;
    private Context appContext = ZApplication.getAppContext();
    private WindowManager.LayoutParams toolParams;
    private WindowManager windowManager;
    private TextView sightTextView;
    private long lastClickTime;

    private FloatWindowManager() {
        // 获取WindowManager对象
        windowManager = (WindowManager) ZApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public int getPixelSize(int resId) {
        return appContext.getResources().getDimensionPixelSize(resId);
    }

    /**
     * 显示悬浮球
     */
    public void showSuspendingBall(boolean show) {
        try {
            // Nothing is built or shown unless the effect is playing; an existing ball keeps its
            // current state.
            if (!AppState.isEffectPlaying) return;
            // With the ball turned off, an existing ball is only hidden, not removed, so it can
            // reappear with its old params.
            if (!DefaultPrefs.getInstance().getBoolean("suspending_ball_visible", true)) {
                if (null != ballView) {
                    ballView.setVisibility(View.INVISIBLE);
                }
                return;
            }

            // Positions 0, 1 and 2 pick a default spot; any other value leaves the ball at (0, 0).
            // A saved coordinate wins, but a saved 0 counts as unset and falls back to the
            // default.
            int selectFloatPosition = DefaultPrefs.getInstance().getInt("suspending_ball_position", 0);
            int pointPositionX = 0;
            int pointPositionY = 0;
            int ballW = getPixelSize(R.dimen.px70);
            if (selectFloatPosition == 0) {
                pointPositionX = FloatingWindowHelper.getBallX() != 0 ? FloatingWindowHelper.getBallX() : getPixelSize(R.dimen.px1500);
                pointPositionY = FloatingWindowHelper.getBallY() != 0 ? FloatingWindowHelper.getBallY() : -ballW;
            } else if (selectFloatPosition == 1) {
                pointPositionX = FloatingWindowHelper.getBallX() != 0 ? FloatingWindowHelper.getBallX() : -ballW;
                pointPositionY = FloatingWindowHelper.getBallY() != 0 ? FloatingWindowHelper.getBallY() : getPixelSize(R.dimen.px200);
            } else if (selectFloatPosition == 2) {
                // Right-edge default, e.g. screen width 2160 + navigation bar 120 - ball 70 =
                // 2210.
                pointPositionX = FloatingWindowHelper.getBallX() != 0 ? FloatingWindowHelper.getBallX() : ScreenUtils.getScreenWidth(ZApplication.getAppContext()) + SystemUtils.getNavigationBarHeight() - ballW;
                pointPositionY = FloatingWindowHelper.getBallY() != 0 ? FloatingWindowHelper.getBallY() : getPixelSize(R.dimen.px200);
            }

            LogUtils2.logInfo("ball pointPositionX=>" + pointPositionX + ",ball pointPositionY:" + pointPositionY);

            // An existing ball always becomes visible; show only decides whether a hidden ball
            // moves back to the computed spot.
            if (ballView != null) {
                if (show) {
                    //在显示时
                    if (ballView.getVisibility() == View.INVISIBLE) {
                        //假如当前状态不显示
                        moveBall(pointPositionX, pointPositionY);
                    }
                }
                ballView.setVisibility(View.VISIBLE);
                return;
            }

            windowManager = (WindowManager) appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            // 设置LayoutParams
            ballParams = new WindowManager.LayoutParams();
            ScreenUtils.applyNotchLayout(ballParams);
            ballParams.x = pointPositionX;
            ballParams.y = pointPositionY;

            // The window is px160 square, while the edge offsets above use px70, so a default ball
            // sits partly past the screen edge.
            ballParams.width = getPixelSize(R.dimen.px160);
            ballParams.height = getPixelSize(R.dimen.px160);

            ballParams.gravity = Gravity.TOP | Gravity.LEFT;
            // From API 26 only TYPE_APPLICATION_OVERLAY is accepted for app overlays, whatever the
            // flag says.
            if (AppState.isAndroidOreoOrLater) {
                // android8.0以上系统 适配
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
                    ballParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    ballParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (DeviceInfo2.getModel().contains("vivo X21")) {
                        ballParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    } else {
                        ballParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    ballParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            }

            // 设置flag
            ballParams.format = PixelFormat.TRANSPARENT;
            // FLAG_LAYOUT_NO_LIMITS lets x and y go negative or past the screen, which the edge
            // defaults rely on; FLAG_NOT_FOCUSABLE keeps key input with the window beneath.
            ballParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (null == ballView) {
                ballView = new ActionPoint(appContext);
            }

            // 显示悬浮球
            if (!ballView.isShown()) {
                windowManager.addView(ballView, ballParams);
            } else {
                windowManager.updateViewLayout(ballView, ballParams);
            }
            // Waits for layout so getLocationOnScreen returns the real position before it is
            // reported.
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    ballView.getLocationOnScreen(location);
                    reportPoint(location[0], location[1], ballParams.width, ballParams.height);
                }
            }, 500);

        } catch (Exception e) {
            // addView fails without overlay permission; clearing ballView makes the next call
            // build and add a new view.
            e.printStackTrace();
            ballView = null;
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }
    }

    /**
     * 移动按钮位置
     *
     * @param x
     * @param y
     */
    public void moveBall(float x, float y) {
        if (null != ballView) {
            // Keeps the ball's bottom on screen, e.g. height 1080 and px160 = 160 give y at most
            // 920. x and the top edge are not clamped.
            if (y > ScreenUtils.getScreenHeight(ZApplication.getAppContext()) - getPixelSize(R.dimen.px160)) {
                y = ScreenUtils.getScreenHeight(ZApplication.getAppContext()) - getPixelSize(R.dimen.px160);
            }
            ballParams.x = (int) x;
            ballParams.y = (int) y;
            windowManager.updateViewLayout(ballView, ballParams);
        }
    }

    /**
     * 隐藏所有UI
     */
    public void hideAll() {
        // Posted to the main thread so callers on any thread can hide the views.
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.this.removeTool();
                if (ballView != null) ballView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 显示工具箱
     */
    public void showTool() {
        try {
            // The ball is hidden and any old tool removed, so only one tool window is attached;
            // the ball is not shown again here.
            hideBall();
            removeTool();
            // 关闭投屏键盘
            InjectActionManager.getInstance().resetSmallKeyBoard();
            windowManager = (WindowManager) appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            toolView = new MaotouToolController(appContext, AppState.selectedTag);
            //设置LayoutParams
            toolParams = new WindowManager.LayoutParams();
            toolParams.width = appContext.getResources().getDimensionPixelSize(R.dimen.px1200);
            toolParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (AppState.isAndroidOreoOrLater) {
                // android8.0以上系统 适配
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
                    toolParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    toolParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (DeviceInfo2.getManufacturer().contains("vivo") || RomUtils.needsPhoneWindowType()) {
                        toolParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    } else {
                        toolParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    toolParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            }
            toolParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            toolParams.format = PixelFormat.TRANSPARENT;

            windowManager.addView(toolView, toolParams);
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tool may have been removed during the 600 ms wait; then nothing is
                    // reported.
                    if (toolView == null) {
                        return;
                    }
                    int[] location = new int[2];
                    toolView.getLocationOnScreen(location);
                    // Height sent is AppState.screenShortSide, since toolParams.height is MATCH_PARENT
                    // (-1), not a size.
                    reportPoint(location[0], location[1], toolParams.width, AppState.screenShortSide);
                }
            }, 600);
        } catch (Exception e) {
            // addView failed, so the view is not attached and removeTool must not try to remove
            // it.
            toolView = null;
            LogUtils2.logError(e.toString());
            e.printStackTrace();
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }
    }

    /**
     * 隐藏工具箱
     */
    public void removeTool() {
        if (toolView != null) {
            windowManager.removeView(toolView);
            // Cleared so a second call does nothing.
            toolView = null;
        }
    }

    private void hideBall() {
        if (ballView != null) {
            ballView.setVisibility(View.INVISIBLE);
        }
    }

    private void reportPoint(int x, int y, int w, int h) {
        MaotouPoint point = new MaotouPoint(x, y, w, h);
        // Message is "MaotouPoint#" followed by the JSON of x, y, w and h.
        InjectActionManager.getInstance().sendAction("MaotouPoint#" + new Gson().toJson(point));
    }

    /**
     * @param sight_num 显示瞄准镜，半自动射击
     */
    public void showSight(int sight_num, boolean isOpen) {
        try {

            windowManager = (WindowManager) appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // The sight window is built and positioned once; later calls only update its text and
            // listener. E.g. screenLongSide 2400, screenShortSide 1080, dp_45 of 45 px give x = 1200
            // - 540 - 45 = 615 and y = 216.
            if (null == sightTextView) {
                sightTextView = new TextView(appContext);
                WindowManager.LayoutParams sightParams = new WindowManager.LayoutParams();
                sightParams.width = appContext.getResources().getDimensionPixelSize(R.dimen.px100);
                sightParams.height = appContext.getResources().getDimensionPixelSize(R.dimen.px100);
                sightParams.x = AppState.screenLongSide / 2 - (AppState.screenShortSide / 2) -
                        appContext.getResources().getDimensionPixelSize(R.dimen.dp_45);
                sightParams.y = AppState.screenShortSide / 5;
                sightParams.gravity = Gravity.TOP | Gravity.LEFT;
                //setBackgroundResource
                sightTextView.setBackgroundResource(R.drawable.sight_convert_bg);
                sightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, appContext.getResources().getDimensionPixelSize(R.dimen.px60));
                sightTextView.setTextColor(Color.WHITE);
                sightTextView.setGravity(Gravity.CENTER);
                if (AppState.isAndroidOreoOrLater) {
                    // android8.0以上系统 适配
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
                        sightParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        sightParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (DeviceInfo2.getManufacturer().contains("vivo") || RomUtils.needsPhoneWindowType()) {
                            sightParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        } else {
                            sightParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                    } else {
                        sightParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                }
                sightParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                sightParams.format = PixelFormat.TRANSPARENT;
                windowManager.addView(sightTextView, sightParams);
            }
            sightTextView.setText("" + sight_num);
            sightTextView.setVisibility(View.VISIBLE);
            // Each call replaces the listener, so a click uses the isOpen of the latest call.
            sightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long now = System.currentTimeMillis();
                    // Clicks within 200 ms of the previous one are ignored; lastClickTime is
                    // shared by every listener set here.
                    if (now - lastClickTime < 200) {
                        return;
                    }
                    lastClickTime = now;
                    WeaponsMgr.getInstance().cycleSightConvert(isOpen);
                    InjectGameManager.getInstance().sendSightConvert(isOpen);
                }
            });
        } catch (Exception e) {
            // Cleared so the next call tries to add the window again.
            sightTextView = null;
            LogUtils2.logError(e.toString());
            e.printStackTrace();
            ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.no_permission_window));
        }
    }

    public void hideSight() {
        if (null != sightTextView) {
            // GONE keeps the window attached, so the next showSight reuses it.
            sightTextView.setVisibility(View.GONE);
        }
    }
}
