package com.dortabex.center.ui.inject;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.ScreenCAPEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;

public class ScreenshotManager {
    private final static ScreenshotManager INSTANCE = new ScreenshotManager();
    private ScreenMirror mirror;
    private ResultCallback callback;
    private int shotMode;

    public static ScreenshotManager getInstance() {
        return INSTANCE;
    }

    public boolean isMirrorRunning() {
        return mirror != null;
    }

    public void onPermissionResult(Intent data) {
        if (data != null && mirror == null) {
            this.mirror = new ScreenMirror(data);
            DefaultPrefs.getInstance().putBoolean("grant_screenshot_permission", true);
            if (shotMode == 1) {
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.post(new ScreenCAPEvent());
                    }
                }, 200);
            }
        }
        if (this.callback != null) {
            this.callback.onResult(data != null, shotMode);
        }
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                FloatWindowManager.getInstance().sendAction("requestShot=0");
            }
        }, 200);
    }

    /**
     * Told the outcome of the next capture permission request.
     */
    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * What the capture is for: 1 posts a ScreenCAPEvent once it runs.
     */
    public void setShotMode(int shotMode) {
        this.shotMode = shotMode;
    }

    public Bitmap captureBitmap() {
        if (this.mirror != null) {
            return mirror.captureBitmap();
        }
        return null;
    }

    public void startMirror() {
        if (this.mirror != null) {
            mirror.show();
        }
    }

    public void stopMirror() {
        if (this.mirror != null) {
            mirror.hide();
        }
    }

    public interface ResultCallback {
        void onResult(boolean status, int type);
    }
}
