package com.dortabex.center.business.wifiadb;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.widget.IAdbActiveInputNumView;

public class FloatingPinWindow {
    private static final FloatingPinWindow instance = new FloatingPinWindow();
    private Context context;

    private IAdbActiveInputNumView inputView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private int lastX, lastY;
    private FloatingPinWindow(){
        context = ZApplication.getAppContext();
    }
    public static FloatingPinWindow getInstance(){
        return instance;
    }
    public void show() {
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            inputView = new IAdbActiveInputNumView(context);

            if (Build.VERSION.SDK_INT >= 26) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.x = 0;
            layoutParams.y = 100;
            lastX = 0;
            lastY = 100;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManager.addView(inputView, layoutParams);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("", "showTips: " + ex.getMessage());
            inputView = null;
        }
    }
    public synchronized void moveBy(float targetX, float targetY) {
        layoutParams.x = (int) (lastX + targetX);
        layoutParams.y = (int) (lastY + targetY);

        if (layoutParams.x < 0)
            layoutParams.x = 0;
        final int savedX = ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px876);
        if (layoutParams.x > getScreenWidth() - savedX)
            layoutParams.x = getScreenWidth() - savedX;
        if (layoutParams.y < 0)
            layoutParams.y = 0;
        if (layoutParams.y > getScreenHeight() - inputView.getLayoutHeight())
            layoutParams.y = getScreenHeight() - inputView.getLayoutHeight();

        lastX = layoutParams.x;
        lastY = layoutParams.y;

        windowManager.updateViewLayout(inputView, layoutParams);
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) ZApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
            return displayMetrics.widthPixels;
        }
        return 0;
    }
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) ZApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
            return displayMetrics.heightPixels;
        }
        return 0;
    }

    public void startInput(){
        if(inputView != null){
            inputView.showLoading();
        }
    }
    public void pauseInput(){
        if(inputView != null){
            inputView.showFailure();
        }
    }
    public void stopInput(){
        if(inputView != null){
            inputView.showSuccess();
        }
    }
    public void hide() {
        try {
            if (inputView != null) {
                windowManager.removeView(inputView);
                inputView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
