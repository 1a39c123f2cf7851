package com.dortabex.center.ui.inject;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.activity.PreviewPictureActivity;

/**
 * The screen capture that the in-app mapping runs on Android 12 and later (the weapon recognition
 * reads the game's screen from it): started once the user grants the capture permission, then
 * read frame by frame. The capture itself is ScreenshotManager's.
 */
public class InjectManager2 {
    private static final InjectManager2 instance = new InjectManager2();

    public interface InjectStateListener {
        /**
         * isInject: the capture runs; injectType: the type startInject was given.
         */
        void onStateChanged(boolean isInject, int injectType);
    }

    private InjectManager2() {
    }

    public static InjectManager2 getInstance() {
        return instance;
    }

    public boolean isRunning() {
        return ScreenshotManager.getInstance().isMirrorRunning();
    }

    public void setInjectStateListener(final InjectStateListener listener) {
        ScreenshotManager.getInstance().setResultCallback(listener == null ? null : new ScreenshotManager.ResultCallback() {
            @Override
            public void onResult(boolean status, int type) {
                listener.onStateChanged(status, type);
            }
        });
    }

    /**
     * Asks the user for the capture permission; the listener hears the outcome.
     */
    public void startInject(int injectType) {
        ScreenshotManager.getInstance().setShotMode(injectType);
        Intent intent = new Intent(ZApplication.getAppContext(), PreviewPictureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZApplication.getAppContext().startActivity(intent);
    }

    public Bitmap captureScreen() {
        return ScreenshotManager.getInstance().captureBitmap();
    }

    public void startCapture() {
        ScreenshotManager.getInstance().startMirror();
    }

    public void stopCapture() {
        ScreenshotManager.getInstance().stopMirror();
    }
}
