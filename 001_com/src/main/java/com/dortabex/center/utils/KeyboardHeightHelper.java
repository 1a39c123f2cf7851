/*
 * Resizes an activity's root content view when the soft keyboard opens or closes. A static entry
 * point creates a helper that registers a global layout listener on the content frame's first
 * child. On each layout pass, adjustForKeyboard compares the visible window bottom with the root
 * height. While the keyboard is up it sets the view's height to the visible part; when the
 * keyboard goes away it restores the full height, less any navigation bar. An optional callback
 * gets onConfirm when the keyboard opens and onCancel when it closes.
 */
package com.dortabex.center.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dortabex.center.ui.callback.ConfirmCallback;

import java.lang.reflect.Method;

/**
 * 功能描述：软键盘高度帮助类
 */
public class KeyboardHeightHelper {

    /**
     * Static, so every helper shares it. assistActivity leaves the value set by earlier calls in
     * place. Each helper keeps its own listener, the one its activity gave (or none).
     */
    private static boolean fullscreenMode;
    private final ConfirmCallback keyboardListener;
    private final int originalHeight;
    private View contentView;
    private int lastUsableHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    //软件盘工具类
    public static void assistActivity(Activity activity) {
        // The listener registered in the constructor keeps the helper alive, so the new instance
        // needs no stored reference.
        new KeyboardHeightHelper(activity, null);
    }

    //全屏布局
    public static void assistActivityFullscreen(Activity activity, boolean fullscreenMode) {
        new KeyboardHeightHelper(activity, null);
        // The flag is written after the listener is registered, but the listener only runs on a
        // later layout pass, so it already sees this value.
        KeyboardHeightHelper.fullscreenMode = fullscreenMode;
    }

    //软键盘回调
    public static void assistActivityWithListener(Activity activity, boolean fullscreenMode, ConfirmCallback listener) {
        new KeyboardHeightHelper(activity, listener);
        KeyboardHeightHelper.fullscreenMode = fullscreenMode;
    }

    /**
     * android.R.id.content must already have a child view, so this must run after the activity's
     * layout is set.
     */
    private KeyboardHeightHelper(Activity activity, ConfirmCallback keyboardListener) {
        this.keyboardListener = keyboardListener;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard(content.getContext());
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        originalHeight = contentLayoutParams.height;
        Log.d("EditTextUtils", "height:" + originalHeight);
    }

    private void adjustForKeyboard(Context context) {
        int usableHeightNow = getUsableHeight();
        Log.d("EditTextUtils", "usableHeightNow:" + usableHeightNow);
        // lastUsableHeight starts at 0, so the first layout pass always resizes; later passes act
        // only when the visible bottom moves.
        if (usableHeightNow != lastUsableHeight) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // 加了键盘
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                contentLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                if (keyboardListener != null) {
                    keyboardListener.onConfirm();
                }
            } else {
                Log.d("EditTextUtils", "usableHeightSansKeyboard:" + usableHeightSansKeyboard);
                Log.d("EditTextUtils", "screenSize:" + SystemUtils.getScreenSize(true)[0]);
                // 删了键盘
                if (hasNavigationBar(context)){
                    contentLayoutParams.height = (usableHeightSansKeyboard - getNavigationBarHeight(contentView.getContext()));
                }else {
                    contentLayoutParams.height =  usableHeightSansKeyboard;
                }
                // In fullscreen mode the computed height is overridden so that the view fills its
                // parent again.
                if (fullscreenMode) contentLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                if (keyboardListener != null) {
                    keyboardListener.onCancel();
                }
            }
            // The changed layout params take effect only on the next layout, which this requests.
            contentView.requestLayout();
            lastUsableHeight = usableHeightNow;
        }
    }

    private int getUsableHeight() {
        Rect r = new Rect();
        // The bottom edge of the visible frame serves as the height left above the keyboard.
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom);
    }

    //判断是否有虚拟导航栏
    public boolean hasNavigationBar(Context ctx) {
        Resources rs = ctx.getResources();
        // Starts from the platform's config_showNavigationBar value. The qemu.hw.mainkeys system
        // property can override it: "1" means no bar and "0" forces one. If reflection fails, the
        // resource value stays in place.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = false;
        if (id > 0) {
            hasNav = rs.getBoolean(id);
        }
        try {
            @SuppressLint("PrivateApi")
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception ignored) {
        }
        // On MIUI, forced full-screen gestures mean no bar, whatever the earlier checks found.
        if (RomUtils.isMiui() && isFsgNavBarForced(ctx)) {
            return false;
        }
        return hasNav;
    }

    //获得虚拟导航栏的高度
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's navigation_bar_height dimension by name.
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    //是否强制开启全面屏手势
    public boolean isFsgNavBarForced(Context context) {
        // A nonzero value of this global setting means full-screen gestures are forced on.
        return Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0;
    }
}
