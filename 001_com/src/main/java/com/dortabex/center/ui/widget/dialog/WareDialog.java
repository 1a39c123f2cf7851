/*
 * Shows a full-screen waiting screen as an Activity that Back cannot close. A main-thread Handler
 * animates a dots label through one, two and three dots every 200 ms. On creation the Activity
 * adds itself to ActivityStack, sizes its window to the display and paints the navigation bar
 * black. Before the first draw, it has PopupPositioner apply a background taken from the decor
 * view of the Activity returned by ZApplication.getPenultimateActivity. onDestroy clears pending
 * messages to stop the dot loop.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.utils.ActivityStack;
import com.dortabex.center.utils.PopupPositioner;

public class WareDialog extends Activity{
    /**
     * These are the message codes for the three animation steps. Each step schedules the next, and
     * step three wraps back to one.
     */
    private final int msgDotOne = 1;
    private final int msgDotTwo = 2;
    private final int msgDotThree = 3;
    private TextView dotsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps the same instance from being added twice to the shared list.
        if (!ActivityStack.activities.contains(this)){
            ActivityStack.addActivity(this);
        }
        setContentView(R.layout.ware_dialog);
        applyNavigationBarColor();
        dotsView = (TextView) findViewById(R.id.action_dian);
        // This starts the cycle: the first dot appears after 200 ms and each later step follows
        // 200 ms after the previous one, so one full cycle takes 600 ms.
        animationHandler.sendEmptyMessageDelayed(msgDotOne, 200);
        adjustWindowSize();

        final View bgLayout = findViewById(R.id.bg_layout);
        // The other Activity is read once here and captured for the pre-draw callback. If it is
        // null, no background is applied.
        final Activity penultimateActivity = ZApplication.getPenultimateActivity();
        try {
            bgLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the background is applied on the first
                    // pre-draw pass only.
                    bgLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (penultimateActivity != null) {
                        PopupPositioner.applyBackground(WareDialog.this, penultimateActivity.getWindow().getDecorView(), bgLayout);
                    }
                    // Returning false cancels this one draw pass, so the first frame is skipped
                    // while the background is set.
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The window is set to the default display's pixel size; for example, a 1080 × 2340 display
     * gives a 1080 × 2340 window.
     */
    public void adjustWindowSize() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        window.setAttributes(params);
    }
    private void applyNavigationBarColor() {
        // setNavigationBarColor exists only from API 21, which is why the version check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }
    }
    private void setDotsText(String dotText) {
        dotsView.setText(dotText);
    }
    private Handler animationHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgDotOne:
                    setDotsText(".");
                    animationHandler.sendEmptyMessageDelayed(msgDotTwo,200);
                    break;
                case msgDotTwo:
                    setDotsText(". .");
                    animationHandler.sendEmptyMessageDelayed(msgDotThree,200);
                    break;
                case msgDotThree:
                    setDotsText(". . .");
                    animationHandler.sendEmptyMessageDelayed(msgDotOne,200);
                    break;
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed so the user cannot dismiss the waiting screen. All other keys
                // get the default handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // Passing null removes every pending message, which ends the self-rescheduling dot loop.
        // Without this, the loop would keep posting after the Activity is destroyed.
        animationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
