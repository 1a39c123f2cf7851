/*
 * Shows one full-screen HandleRenameView in its own window above other apps, and removes it again.
 * A lazily created singleton holds the WindowManager and the current view. show adds a view only
 * when none is present, so calls while it is open do nothing. dismiss removes it and clears the
 * field so the next show builds a fresh one. The window type depends on AppConfig.overlayMode, the
 * SDK level and the brand or ROM.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.dortabex.center.application.AppConfig;
import com.dortabex.center.ui.widget.HandleRenameView;

public class HandleRenameManager {
    private Context context;
    private WindowManager windowManager;
    private HandleRenameView renameView;
    private WindowManager.LayoutParams layoutParams;

    /**
     * The Context from the first getInstance call is kept for the life of the process; later
     * arguments are ignored.
     */
    private static HandleRenameManager instance;

    private HandleRenameManager(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
    }

    public static HandleRenameManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HandleRenameManager.class) {
                if (instance == null) {
                    instance = new HandleRenameManager(context);
                }
            }
        }
        return instance;
    }

    public void show(String handleName, final RenameListener listener) {
        show(handleName, false, listener);
    }

    /**
     * Confirming passes the entered text to the listener but leaves the window open. Only cancel,
     * a later dismiss or a failure removes it.
     */
    public void show(String handleName, final boolean isFirstInject, final RenameListener listener) {
        if (renameView == null) {
            try {
                renameView = new HandleRenameView(context, handleName, isFirstInject);
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.format = PixelFormat.TRANSPARENT;
                LayoutParamsUtils.applyFlags(layoutParams);

                // From API 26, apps can add overlay windows only with TYPE_APPLICATION_OVERLAY, so
                // the phone types are used only below that level.
                if (AppConfig.overlayMode) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (DeviceInfo2.getBrand().contains("vivo") || RomUtils.isSpecialRom()) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                    } else {
                        // 6.0及以下
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                }

                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER;
                windowManager.addView(renameView, layoutParams);

                renameView.setYesOnclickListener(new HandleRenameView.RenameListener() {
                    @Override
                    public void onRename(String params) {
                        if (listener != null) {
                            listener.onConfirm(params);
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
            } catch (Throwable throwable) {
                // Any failure while building or adding the view runs dismiss, so renameView is not
                // left set and a later show can try again.
                dismiss();
            }
        }
    }

    public void dismiss() {
        if (renameView != null) {
            try {
                windowManager.removeView(renameView);
            } catch (IllegalArgumentException e) {
                // 视图未添加到窗口
            }
            // Cleared even when removeView threw, so the next show always builds a new view.
            renameView = null;
        }
    }

    public interface RenameListener {
        void onConfirm(String handleName);
    }
}
