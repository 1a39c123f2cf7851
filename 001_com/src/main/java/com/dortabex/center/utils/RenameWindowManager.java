/*
 * Shows a full-screen rename overlay, HandleRenameView, in its own system window and passes a
 * confirmed name to the caller's listener. One process-wide instance keeps the WindowManager and
 * Context of its first caller. At most one view is attached at a time: show adds it only when none
 * exists, dismiss removes it, and a cancel inside the view dismisses it.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.dortabex.center.application.AppState;
import com.dortabex.center.ui.widget.HandleRenameView;

public class RenameWindowManager {
    private static RenameWindowManager instance;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private HandleRenameView renameView;
    private Context context;

    private RenameWindowManager(Context context){
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
    }
    /**
     * Uses double-checked creation; once the instance exists, the Context passed by later callers
     * is ignored.
     */
    public static RenameWindowManager getInstance(Context context) {
        if (null == instance) {
            synchronized (RenameWindowManager.class) {
                if (null == instance) {
                    instance = new RenameWindowManager(context);
                }
            }
        }
        return instance;
    }

    public void show(String name, OnRenameListener listener) {
        show(name, false, listener);
    }

    /**
     * While a view is showing, further calls do nothing, so the new name, mode and listener are
     * dropped until dismiss() runs.
     */
    public void show(String name, boolean simpleMode, OnRenameListener listener) {
        if (null == renameView) {
            try {
                renameView = new HandleRenameView(context, name, simpleMode);
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.format = PixelFormat.TRANSPARENT;
                ScreenUtils.applyNotchLayout(layoutParams);
                // The window type is TYPE_APPLICATION_OVERLAY on API 26 and later, which Android
                // requires for overlays there. Other cases pick TYPE_PRIORITY_PHONE or TYPE_PHONE,
                // the latter only above API 23 on ROMs that are neither vivo nor special.
                if(AppState.isAndroidOreoOrLater) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                    } else {
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                }else{
                    if (Build.VERSION.SDK_INT > 23) {
                        if(DeviceInfo2.getManufacturer().contains("vivo") || RomUtils.isSpecialRom()) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                    }else{
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
                    }
                }

                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                windowManager.addView(renameView, layoutParams);
                renameView.setYesOnclickListener(new HandleRenameView.RenameListener() {
                    @Override
                    public void onCancel() {
                        dismiss();
                    }

                    @Override
                    public void onRename(String newName) {
                        // Confirming only reports the name; the window stays until the caller
                        // calls dismiss().
                        if (null != listener) {
                            listener.onConfirm(newName);
                        }
                    }
                });

            }catch (Throwable e){
                // Failures are not rethrown; a view that was never added is dropped, else dismiss()
                // removes it.
                if (renameView != null && renameView.getParent() == null) {
                    renameView = null;
                }
                dismiss();
            }
        }
    }

    /**
     * The view is removed before the field is cleared; a second call finds null and does nothing.
     */
    public void dismiss() {
        if(null != renameView) {
            windowManager.removeView(renameView);
            renameView = null;
        }
    }


    public interface OnRenameListener {
        void onConfirm(String newName);
    }
}
