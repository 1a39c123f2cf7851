package com.dortabex.center.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dortabex.center.ui.callback.ConfirmCallback;

/**
 * Clears the status bar of a web page, and tells its callback when the soft keyboard closes
 * (onConfirm) or opens (onCancel): the window's visible part shrinking by more than a quarter of
 * the screen means the keyboard is up.
 */
public class StatusBarUtils {

    public static void setStatusBarCallback(Activity activity, boolean transparent, final ConfirmCallback callback) {
        if (transparent) {
            WindowStyleUtil.applyStatusBar(activity, true, android.R.color.transparent);
        }
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean keyboardShown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                boolean shown = height - visible.bottom > height / 4;
                if (keyboardShown == null || keyboardShown != shown) {
                    keyboardShown = shown;
                    if (callback == null) {
                        return;
                    }
                    if (shown) {
                        callback.onCancel();
                    } else {
                        callback.onConfirm();
                    }
                }
            }
        });
    }
}
