package com.dortabex.center.iwifiadbtest;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LayoutParamsUtils;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.ToastUtils;

/**
 * Singleton that adds a TipView as a full-screen overlay using the application context.
 */
public class TipWindowManager {
    private static final TipWindowManager instance = new TipWindowManager();

    private Context context   = ZApplication.getAppContext();

    private WindowManager windowManager;
    private TipView       tipView;


    private TipWindowManager() {
    }

    public static TipWindowManager getInstance() {
        return instance;
    }

    public void showTip(int tipType) {
        try {
            // Any previous tip is removed first, so only the latest one stays on screen.
            dismissTip();
            if("KB2000".equals(DeviceInfo2.getModel()) ){
                if(tipView != null){
                    windowManager.removeView(tipView);
                }
            }
            windowManager                                = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            LayoutParamsUtils.applyDefaults(windowParams);
            tipView = new TipView(context, null, tipType);
            // TYPE_APPLICATION_OVERLAY exists only from API 26, so older releases use
            // TYPE_PRIORITY_PHONE instead.
            if (AppConfig.useOverlayType) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    windowParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    // 6.0及以下
                    windowParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                }else{
                        if (DeviceInfo2.getManufacturer().contains("vivo")||RomUtils.needsPriorityPhoneType()){
                            windowParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        } else {
                            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                    }
            }
            windowParams.format = PixelFormat.TRANSPARENT;
            windowParams.flags |= (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN);

            windowParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // 将 LayoutParams 应用到视图
            windowManager.addView(tipView, windowParams);


        } catch (Exception e) {
            // Any failure shows the no_permission_window toast. tipView is cleared so dismissTip
            // does not try to remove a view that was never added.
            e.printStackTrace();
            Log.d("XX-1", "showTips222: "+e.getMessage());

            tipView = null;
            ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.no_permission_window));
        }
    }

    /**
     * Does nothing when no tip is shown. Removal errors are logged, not thrown.
     */
    public void dismissTip() {
        try {
            Log.d("XX-1", "IFloatWindow: "+ (tipView != null));

            if (tipView != null) {
                windowManager.removeView(tipView);
                tipView = null;
            }
        }catch (Exception e) {
            Log.d("XX-1", "IFloatWindow11: "+e.getMessage());
            e.printStackTrace();
        }
    }

}
