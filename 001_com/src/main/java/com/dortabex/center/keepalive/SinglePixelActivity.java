package com.dortabex.center.keepalive;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dortabex.center.keepalive.utils.KeepAliveManager;

/**
 * The one-pixel activity that keeps the process in the foreground while the screen is off;
 * KeepAliveManager finishes it when the user is back.
 */
public class SinglePixelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        KeepAliveManager.getInstance().setActivity(this);
        if (KeepAliveManager.userPresent) {
            finish();
        }
    }
}
