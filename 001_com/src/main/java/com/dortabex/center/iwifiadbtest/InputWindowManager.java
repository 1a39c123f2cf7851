package com.dortabex.center.iwifiadbtest;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.widget.DengView;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LayoutParamsUtils;
import com.dortabex.center.utils.ResourceUtils;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.ToastUtils;

/**
 * Singleton that shows the keypad overlay plus a small collapsed view in the bottom-right corner.
 * Only one of the two is visible at a time.
 */
public class InputWindowManager {
    private static final InputWindowManager instance = new InputWindowManager();

    private Context context   = ZApplication.getAppContext();

    private WindowManager windowManager;
    private InputNumView  inputView;
    private DengView dengView;

    private InputWindowManager() {
    }

    public static InputWindowManager getInstance() {
        return instance;
    }

    public void showWindows(){
        try {
            windowManager   = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            LayoutParamsUtils.applyDefaults(windowParams);

            inputView = new InputNumView(context);
            if (AppConfig.useOverlayType) {
                // TYPE_APPLICATION_OVERLAY exists only from API 26, so older releases fall back to
                // TYPE_PRIORITY_PHONE.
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

            // With BOTTOM | RIGHT gravity, x and y are pixel offsets from the bottom-right corner.
            // They come from dimension resources, so they scale with the display.
            windowParams.x = getDimenPixels(R.dimen.px55);
            windowParams.y = getDimenPixels(R.dimen.px100);
            windowParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // The collapsed view starts hidden. Tapping it shows the keypad again and hides
            // itself.
            dengView = new DengView(ZApplication.getAppContext());
            dengView.setVisibility(View.GONE);
            // 设置点击事件：恢复数字输入界面
            dengView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 切换回原始视图
                    if (inputView != null) {
                        inputView.setVisibility(View.VISIBLE);
                    }

                    // 隐藏悬浮窗
                    if (dengView != null) {
                        dengView.setVisibility(View.GONE);
                    }
                }
            });
            // 将 LayoutParams 应用到视图
            windowManager.addView(dengView, windowParams);

            // 将 LayoutParams 应用到视图
            windowManager.addView(inputView, windowParams);


        } catch (Exception e) {
            // On failure both references are cleared, so switchToDeng and the collapsed view's tap
            // then do nothing.
            e.printStackTrace();
            Log.d("XX-1", "showTips: "+e.getMessage());

            inputView = null;
            dengView= null;

            ToastUtils.showToastReplacing(ResourceUtils.getString(R.string.no_permission_window));
        }
    }

    /**
     * Does nothing unless showWindows set both views. The windows stay attached and only their
     * visibility changes.
     */
    public void switchToDeng() {
        if (inputView != null && dengView != null) {
            // 隐藏数字输入界面
            inputView.setVisibility(View.GONE);
            
            // 显示deng界面
            dengView.setVisibility(View.VISIBLE);
        }
    }
    // 辅助方法：获取dimen资源对应的像素值
    public int getDimenPixels(int dimenId) {
        // getDimensionPixelSize rounds the dimension to a whole pixel count.
        return context.getResources().getDimensionPixelSize(dimenId);
    }

}
