package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dortabex.center.ui.inject.ScreenshotManager;

/**
 * Sets no content view. It asks for screen-capture permission, passes the outcome to
 * ScreenshotManager and finishes.
 */
public class PreviewPictureActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFullscreenFlags();
        requestScreenCapture();
    }
    public void requestScreenShot(View view) {
        // Asks again only when no mirror is running.
        if(!ScreenshotManager.getInstance().isMirrorRunning()){
            requestScreenCapture();
        }
    }
    public void requestScreenCapture() {
        // MediaProjection starts at Lollipop. Below that no request is made, so onActivityResult
        // does not run for it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // Request code 18 must match the check in onActivityResult.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 18);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 18){
            // A denial or missing data is passed on as null, so ScreenshotManager hears back
            // either way. The activity finishes in both cases.
            if(resultCode == RESULT_OK && data != null) {
                ScreenshotManager.getInstance().onPermissionResult(data);
            }else {
                ScreenshotManager.getInstance().onPermissionResult(null);
            }
            finish();
        }
    }

    public void setFullscreenFlags(){
        int flags;
        // From API 19 sticky immersive mode is used; older versions fall back to low profile.
        if (Build.VERSION.SDK_INT >= 19) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }else{
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display defaultDisplay = mWindowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            defaultDisplay.getRealMetrics(metrics);
        } else {
            defaultDisplay.getMetrics(metrics);
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit happens with no animation.
        overridePendingTransition(0, 0);
    }

}
