/*
 * Manages the app's overlay windows through one shared WindowManager: a draggable action point, a
 * circular hide area shown while the point is dragged, a tool panel and a number badge. Each view
 * is created on first use and added with window params whose type depends on
 * AppConfig.useOverlayWindow, the SDK level and the device. Later calls reuse, hide or remove the
 * view through the fields held here. When a view has settled, reportPoint sends its on-screen
 * rectangle as JSON through InjectManager, after a short delay so that getLocationOnScreen reads
 * the laid-out place. Failures while adding a window are caught, the view field is reset to null
 * and a no-permission toast is shown.
 */
package com.dortabex.center.ui.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.MaotouPoint;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.inject.CalibrationManager;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.ui.weapon.WeaponsMgr;
import com.dortabex.center.ui.widget.ActionPoint;
import com.dortabex.center.ui.widget.CirView;
import com.dortabex.center.ui.widget.MaotouToolController;
import com.dortabex.center.utils.AppHelper;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LayoutParamsUtils;
import com.dortabex.center.utils.LogUtils;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.ToastUtils;

public class FloatWindowManager {
    /**
     * Created eagerly with the class, so getInstance never returns null; every caller shares the
     * fields below.
     */
    private static final FloatWindowManager instance = new FloatWindowManager();
    private Context context = ZApplication.getContext();
    /**
     * Both come from the application context; windowManager is fetched again before a new window
     * is added in showActionPoint, showTool and showNumber.
     */
    private WindowManager windowManager = (WindowManager) ZApplication.getContext().getSystemService(android.content.Context.WINDOW_SERVICE);
    /**
     * The delayed reports read width and height from these params and take the origin from the
     * view's on-screen location.
     */
    public WindowManager.LayoutParams actionPointParams;
    public WindowManager.LayoutParams cirViewParams;
    public ActionPoint actionPoint;
    public CirView cirView;
    private WindowManager.LayoutParams toolParams;
    private MaotouToolController toolController;
    private TextView numberView;
    /**
     * Time of the last accepted click on the number badge, used to drop clicks that follow within
     * 200 ms.
     */
    private long lastClickTime;

    private FloatWindowManager() {
    }

    /**
     * Resolves a dimension resource to an integer pixel size for the current configuration, so
     * every size and offset below follows the resource tables.
     */
    public int getDimenPixel(int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static FloatWindowManager getInstance() {
        return instance;
    }

    /**
     * 显示
     */
    public void showActionPoint(boolean needReport) {
        // Shows the action point and creates its window on the first call. needReport only matters
        // when the view already exists and is invisible: the view is then moved back to the saved
        // position and its rectangle is reported again.
        try {
            // Two gates stop the point from appearing: the global config flag, and the
            // "whitepotion" preference, which onRelease sets to false when the point is dropped
            // into the hide circle.
            if (!AppConfig.actionPointEnabled)
                return;//不用悬浮窗点开启

            if(!PreferenceManager.getInstance().getBoolean("whitepotion",true)){//没有触须
                return ;
            }

            // Saved coordinates take precedence. A stored 0 counts as unset and falls back to an x
            // of px1600 and a negative y of px92.
            int actionPointInitX =  ActionPointPrefs.getPositionX()!=0?ActionPointPrefs.getPositionX():getDimenPixel(R.dimen.px1600);
            int actionPointInitY =  ActionPointPrefs.getPositionY()!=0?ActionPointPrefs.getPositionY():-getDimenPixel(R.dimen.px92);

            // Reuse path: the existing window is kept and only its visibility changes, plus its
            // position when a report is requested.
            if (actionPoint != null) {
                if (needReport && actionPoint.getVisibility() == View.INVISIBLE) {
                    moveActionPoint(actionPointInitX, actionPointInitY);
                    // Delayed 500 ms so the move has been laid out before the on-screen location
                    // is read.
                    ZApplication.postDelayed(new Runnable() {
                        public void run() {
                            int point[] = new int[2];
                            actionPoint.getLocationOnScreen(point);
                            reportPoint(point[0], point[1], actionPointParams.width, actionPointParams.height);
                        }
                    }, 500);
                }
                actionPoint.setVisibility(View.VISIBLE);
                return;
            }

            windowManager = (WindowManager) context.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE);

            // 触点参数
            actionPointParams = new WindowManager.LayoutParams();

            // initParams runs first, so the position, size, gravity, type and flags set below
            // override whatever it sets.
            LayoutParamsUtils.initParams(actionPointParams);
            actionPointParams.x = actionPointInitX;
            actionPointParams.y = actionPointInitY;

            actionPointParams.width = getDimenPixel(R.dimen.px150);
            actionPointParams.height = getDimenPixel(R.dimen.px150);
            actionPointParams.gravity = Gravity.LEFT | Gravity.TOP;

            // From Android O on, useOverlayWindow selects the overlay type, because apps targeting
            // API 26 or higher cannot add the older phone types. Otherwise the phone types are
            // used: the priority variant up to Android M and on models matching the name checked
            // below, and the plain phone type elsewhere.
            if (AppConfig.useOverlayWindow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    actionPointParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    actionPointParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (DeviceInfo2.getModel().contains("vivo X21")) {
                        actionPointParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    } else {
                        actionPointParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    actionPointParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            }

            actionPointParams.format = PixelFormat.TRANSLUCENT;
            // The flags are OR-ed onto what initParams left. FLAG_NOT_FOCUSABLE keeps key input
            // going to the window beneath, and FLAG_LAYOUT_NO_LIMITS lets the point extend past
            // the screen edges.
            actionPointParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            if (actionPoint == null) {
                actionPoint = new ActionPoint(context);
            }

            // On the first attach the drag listener is bound and the hide circle is added before
            // the point itself. With equal window types, this stacks the point above the circle.
            if (!actionPoint.isShown()) {
                bindActionPointListener();
                addCirView(windowManager);
                windowManager.addView(actionPoint, actionPointParams);
            } else {
                windowManager.updateViewLayout(actionPoint, actionPointParams);
            }

            // Reports the new rectangle once it has been laid out.
            ZApplication.postDelayed(new Runnable() {
                public void run() {
                    int point[] = new int[2];
                    actionPoint.getLocationOnScreen(point);
                    reportPoint(point[0], point[1], actionPointParams.width, actionPointParams.height);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared so that the next call starts over and tries to add the window again, instead
            // of reusing a view that was never attached.
            actionPoint = null;
            ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.no_permission_window));
        }
    }

    /**
     * Only refreshes the point's icon; the window stays attached and keeps its visibility.
     */
    public void releaseActionPoint(){
        if(actionPoint!=null) {
            actionPoint.refreshIcon();
        }
    }

    /**
     * The listener works on the shared cirView and actionPoint fields. onMove highlights the hide
     * circle while the point overlaps it, and onRelease either hides everything or reports the new
     * place.
     */
    private void bindActionPointListener() {
        actionPoint.setOnActionPointListener(new ActionPoint.ActionPointListener() {
            @Override
            public void onMove(float x, float y) {
                if (null != cirView) {
                    cirView.setVisibility(View.VISIBLE);
                    int cirxy[] = new int[2];
                    cirView.getLocationOnScreen(cirxy);
                    // The circle's reference point is cirView's horizontal centre shifted left by
                    // px25, at cirView's top edge. r is half the circle's width minus px25, and
                    // the point's centre and radius come from its own location and width.
                    int cirX = cirxy[0] + (cirView.getWidth() / 2) - getDimenPixel(R.dimen.px25);
                    int cirY = cirxy[1];
                    int r = (cirView.getWidth() / 2) - getDimenPixel(R.dimen.px25);
                    int axy[] = new int[2];
                    actionPoint.getLocationOnScreen(axy);
                    int actionX;
                    int actionY;
                    actionX = axy[0] + (actionPoint.getWidth() / 2);
                    actionY = axy[1] + (actionPoint.getHeight() / 2);
                    int actionRadius = (actionPoint.getWidth() / 2);
                    // For example, with cirView 450 px wide and px25 at 25 px, r = 200; a point
                    // 150 px wide gives actionRadius = 75, so centres up to 275 px apart count as
                    // inside.
                    boolean circle = isInCircle(cirX, cirY, actionX, actionY, r, actionRadius);
                    // Inside only swaps the background to the selected image; outside resets the
                    // hide state through setInHideArea(false).
                    if (circle) {
                        cirView.hideAreaView.setBackgroundResource(R.mipmap.hide_are_select);
                    } else {
                        cirView.setInHideArea(circle);
                    }
                }
            }

            @Override
            public void onRelease(float x, float y) {
                if (null != cirView) {
                    int cirxy[] = new int[2];
                    cirView.getLocationOnScreen(cirxy);
                    // Here the horizontal reference is the exact middle of cirView; the radius is
                    // computed as in onMove.
                    int cirX = cirxy[0] + (cirView.getWidth() / 2);
                    int cirY = cirxy[1];
                    int r = (cirView.getWidth() / 2) - getDimenPixel(R.dimen.px25);
                    int axy[] = new int[2];
                    actionPoint.getLocationOnScreen(axy);
                    int actionX;
                    int actionY;
                    actionX = axy[0] + (actionPoint.getWidth() / 2);
                    actionY = axy[1] + (actionPoint.getHeight() / 2);
                    int actionRadius = (actionPoint.getWidth() / 2);
                    boolean circle = isInCircle(cirX, cirY, actionX, actionY, r, actionRadius);
                    // Dropped on the circle: all windows are dismissed and "whitepotion" is turned
                    // off, so showActionPoint returns early from then on. The circle hides itself
                    // when its animation ends, and an all-zero rectangle is reported.
                    if (circle) {
                        cirView.setInHideArea(true);
                        dismissAll();
                        PreferenceManager.getInstance().putBoolean("whitepotion",false);
                        cirView.setOnCirAnimationListener(new CirView.OnCirAnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                cirView.setVisibility(View.INVISIBLE);
                            }
                        });
                        reportPoint(0, 0,0,0);
                    } else {
                        // Dropped elsewhere: the circle hides at once, and the point's new
                        // location is reported after 500 ms.
                        cirView.setInHideArea(false);
                        cirView.setVisibility(View.INVISIBLE);
                        ZApplication.postDelayed(new Runnable() {
                            public void run() {
                                int point[] = new int[2];
                                actionPoint.getLocationOnScreen(point);
                                reportPoint(point[0], point[1], actionPointParams.width, actionPointParams.height);
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    /**
     * True when the distance between the two centres is at most r + a, that is when the two discs
     * touch or overlap. For example, centres (0,0) and (30,40) are 50 apart: that counts as inside
     * for r + a = 50 and outside for 49.
     */
    private boolean isInCircle(int cirX, int cirY, int actionX, int actionY, int r, int a) {
        double sqrt = Math.sqrt(Math.pow(cirX - actionX, 2) + Math.pow(cirY - actionY, 2));
        return sqrt <= r + a;
    }

    /**
     * Adds the hide circle only once; later calls return at once while cirView is set. The circle
     * starts invisible, and onMove shows it during a drag.
     */
    public void addCirView(WindowManager mWindowManager) {
        try {
            if (null != cirView) {
                return;
            }

            cirViewParams = new WindowManager.LayoutParams();
            LayoutParamsUtils.initParams(cirViewParams);

            // With a screen width of 2400 and px150 at 150 px, x = 1200 - 150 = 1050. The y of
            // -px20 lifts the circle slightly above the top edge.
            cirViewParams.x = (AppHelper.getScreenSize(false)[0]) / 2 - getDimenPixel(R.dimen.px150);
            cirViewParams.y = -getDimenPixel(R.dimen.px20);
            cirViewParams.width = getDimenPixel(R.dimen.px450);
            cirViewParams.height = getDimenPixel(R.dimen.px450);
            cirViewParams.gravity = Gravity.TOP | Gravity.LEFT;

            if (AppConfig.useOverlayWindow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    cirViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    cirViewParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    cirViewParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    cirViewParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            }

            cirViewParams.format = PixelFormat.TRANSLUCENT;
            cirViewParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            cirView = new CirView(context);
            cirView.setVisibility(View.INVISIBLE);
            mWindowManager.addView(cirView, cirViewParams);
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so that a later addCirView tries again instead of returning early.
            cirView = null;
            ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.no_permission_window));
        }
    }

    /**
     * Does nothing until the point exists. x is raised to at least 50 (for example, 20 becomes
     * 50), y is used as given, and both are truncated to int.
     */
    public void moveActionPoint(float x, float y) {
        if (actionPoint != null) {
            x = x < 50 ? 50 : x;
            actionPointParams.x = (int) x;
            actionPointParams.y = (int) y;
            windowManager.updateViewLayout(actionPoint, actionPointParams);
        }
    }

    /**
     * The work is queued through ZApplication.post rather than run in the caller's stack. The
     * point's window stays attached, so showActionPoint can make it visible again.
     */
    public void dismissAll() {
        ZApplication.post(new Runnable() {
            @Override
            public void run() {
                removeToolView();
                if(actionPoint!=null) {
                    actionPoint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Swaps the action point for the tool panel. The point is hidden, any previous panel is
     * removed so only one stays attached, and InjectManager is told before the new panel is added.
     */
    public void showTool() {
        try {
            hideActionPoint();
            removeToolView();

            InjectManager.getInstance().onShowTool();

            windowManager = (WindowManager) context.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE);
            toolController = new MaotouToolController(context, AppConfig.selectedTag);
            toolParams = new WindowManager.LayoutParams();
            // px1200 wide and full height; no gravity or position is set here.
            toolParams.width = context.getResources().getDimensionPixelSize(R.dimen.px1200);
            toolParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (AppConfig.useOverlayWindow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    toolParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    toolParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    // For the panel, the brand check and RomUtils.isSpecialRom select the priority
                    // type, whereas the action point checks a model name.
                    if (DeviceInfo2.getBrand().contains("vivo") || RomUtils.isSpecialRom()) {
                        toolParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    } else {
                        toolParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    }
                } else {
                    toolParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            }
            // Unlike the action point, no FLAG_LAYOUT_NO_LIMITS is set, so the panel is laid out
            // within the screen.
            toolParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            toolParams.format = PixelFormat.TRANSLUCENT;
            windowManager.addView(toolController, toolParams);
            // The tool may be removed during the 600 ms wait, hence the null check. The reported
            // height is AppConfig.screenShortSide, not the measured view height.
            ZApplication.postDelayed(new Runnable() {
                public void run() {
                    if (null != toolController) {
                        int point[] = new int[2];
                        toolController.getLocationOnScreen(point);
                        reportPoint(point[0], point[1], toolParams.width, AppConfig.screenShortSide);
                    }
                }
            }, 600);
        } catch (Exception e) {
            // Nulled so that removeToolView and the delayed report treat the panel as absent.
            toolController = null;
            LogUtils.error(e.toString());
            e.printStackTrace();
            ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.no_permission_window));
        }

    }

    /**
     * Removes only a panel this class added and clears the field, so a repeated call does nothing.
     */
    public void removeToolView() {
        if (null != toolController) {
            windowManager.removeView(toolController);
            toolController = null;
        }
    }


    /**
     * Hides the point without detaching it; showActionPoint makes the same view visible again.
     */
    private void hideActionPoint() {
        if (null != actionPoint) {
            actionPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends one message made of the prefix "MaotouPoint#" and the Gson JSON of the rectangle. The
     * all-zero rectangle is what onRelease sends when the point is hidden in the circle.
     */
    private void reportPoint(int x, int y, int width, int height) {
        MaotouPoint point = new MaotouPoint(x, y, width, height);
        InjectManager.getInstance().sendMessage("MaotouPoint#" + new Gson().toJson(point));
    }

    /**
     * The badge window is created and its params fixed only on the first call. Later calls just
     * change the text, show the view and replace the click listener, so the latest cycle value is
     * used.
     */
    public void showNumber(final int number, final boolean cycle) {
        try {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE);
            if (numberView == null) {
                numberView = new TextView(context);

                WindowManager.LayoutParams numParams = new WindowManager.LayoutParams();
                numParams.width = context.getResources().getDimensionPixelSize(R.dimen.px100);
                numParams.height = context.getResources().getDimensionPixelSize(R.dimen.px100);
                // Places the badge left of a centred square the size of the short side. With a
                // 2400 x 1080 screen and dp_45 at 135 px, x = 1200 - 540 - 135 = 525 and y = 1080
                // / 5 = 216.
                numParams.x = AppConfig.screenLongSide / 2 - AppConfig.screenShortSide / 2 - context.getResources().getDimensionPixelSize(R.dimen.dp_45);
                numParams.y = AppConfig.screenShortSide/5;
                numParams.gravity = Gravity.LEFT | Gravity.TOP;

                numberView.setBackgroundResource(R.drawable.sight_convert_bg);
                numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.px60));
                numberView.setTextColor(Color.WHITE);
                numberView.setGravity(Gravity.CENTER);
                if (AppConfig.useOverlayWindow) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        numParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        numParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (DeviceInfo2.getBrand().contains("vivo") || RomUtils.isSpecialRom()) {
                            numParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        } else {
                            numParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                    } else {
                        numParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                }
                numParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                numParams.format = PixelFormat.TRANSLUCENT;

                windowManager.addView(numberView, numParams);
            }

            numberView.setText(number + "");
            numberView.setVisibility(View.VISIBLE);

            numberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final long current = System.currentTimeMillis();
                    // A click within 200 ms of the last accepted one is ignored; lastClickTime
                    // moves only on accepted clicks.
                    if (current - lastClickTime < 200L) {
                        return;
                    }
                    lastClickTime = current;
                    // The weapon manager is updated first, then the calibration manager, and both
                    // get the same cycle flag.
                    WeaponsMgr.getInstance().cycleSightConvert(cycle);
                    CalibrationManager.getInstance().onSightConvert(cycle);
                }
            });
        } catch (Exception e) {
            // Cleared so that the next call builds and adds the badge again.
            numberView = null;
            LogUtils.error(e.toString());
            e.printStackTrace();
            ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.no_permission_window));
        }
    }

    /**
     * Set to GONE but not removed: the window stays attached, and showNumber makes it visible
     * again.
     */
    public void hideNumber() {
        if (null != numberView) {
            numberView.setVisibility(View.GONE);
        }
    }
}
