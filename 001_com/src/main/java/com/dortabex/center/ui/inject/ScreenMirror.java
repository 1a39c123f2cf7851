package com.dortabex.center.ui.inject;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.SystemUtils;

public class ScreenMirror {
    private TextureView textureView;
    private VirtualDisplay virtualDisplay;
    private MediaProjection mediaProjection;
    private WindowManager.LayoutParams layoutParams;
    private Intent resultIntent;

    public ScreenMirror(Intent intent) {
        this.resultIntent = intent;
        ensureScreenSize();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, resultIntent);
        }
    }

    public void show() {
        try {
            if (this.textureView == null) {
                WindowManager manager = (WindowManager) ZApplication
                        .getAppContext().getSystemService(Context.WINDOW_SERVICE);
                textureView = new TextureView(ZApplication
                        .getAppContext());
                this.layoutParams = new WindowManager.LayoutParams();
                if (AppState.isAndroidOreoOrLater) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                    }
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (DeviceInfo2.getManufacturer().contains("vivo") || RomUtils.isRestrictedRom()) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                    }
                }
                // Fully transparent, non-interactive full-screen overlay that receives the mirrored frames
                this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                this.layoutParams.format = PixelFormat.RGBA_8888;
                this.layoutParams.alpha = 0;
                this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                this.layoutParams.width = AppState.screenLongSide;
                this.layoutParams.height = AppState.screenShortSide;
                manager.addView(this.textureView, layoutParams);
                this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        try {
                            if (virtualDisplay != null) {
                                virtualDisplay.release();
                                virtualDisplay = null;
                            }
                            virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                                    AppState.screenLongSide, AppState.screenShortSide, Resources.getSystem().getDisplayMetrics().densityDpi,
                                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, new Surface(surface), null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                });
            }
        } catch (Exception e) {
            LogUtils2.logError(e.toString());
            textureView = null;
        }
    }

    public void hide() {
        try {
            if (textureView != null) {
                WindowManager manager = (WindowManager)
                        ZApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                manager.removeView(textureView);
                textureView = null;
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
            }
        } catch (Exception e) {
            LogUtils2.logError(e.toString());
        }
    }

    public Bitmap captureBitmap() {
        if (this.textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }

    @TargetApi(21)
    private MediaProjectionManager getMediaProjectionManager() {
        return ((MediaProjectionManager) ZApplication.getAppContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE));
    }

    private void ensureScreenSize() {
        if (AppState.screenLongSide == 0 || AppState.screenShortSide == 0) {
            int[] size = SystemUtils.getScreenSize(false);
            AppState.screenLongSide = size[0];
            AppState.screenShortSide = size[1];
        }
    }
}
