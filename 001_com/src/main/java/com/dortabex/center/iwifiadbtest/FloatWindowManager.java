package com.dortabex.center.iwifiadbtest;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.dortabex.center.application.ZApplication;

/**
 * 悬浮窗管理器
 */
public class FloatWindowManager {
    private Context context;
    private TipView floatView;
    private WindowManager windowManager;
    /**
     * An eager singleton that holds the application context, not an Activity.
     */
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    // 单例
    private FloatWindowManager() {
        this.context = ZApplication.getAppContext();
    }

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * 销毁 floatView
     */
    public void dismiss() {
        // Does nothing while floatView is null. floatView is cleared only after removeView
        // succeeds. If removeView throws, the error is logged and floatView stays set.
        try {
            Log.d("XX-1", "IFloatWindow: " + (floatView != null));
            if (floatView != null) {
                windowManager.removeView(floatView);
                floatView = null;
            }
        } catch (Exception e) {
            Log.d("XX-1", "IFloatWindow11: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
