package com.dortabex.center.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a form above the soft keyboard: whenever the window's visible part shrinks, the target
 * view moves up by what the keyboard covers of it, and back down when the keyboard closes.
 */
public class KeyboardUtil {

    public static void adjustLayout(Context context, final View root, final View target) {
        if (root == null || target == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int[] location = new int[2];
                target.getLocationInWindow(location);
                int bottom = location[1] - (int) target.getTranslationY() + target.getHeight();
                int covered = bottom - visible.bottom;
                target.setTranslationY(covered > 0 ? -covered : 0);
            }
        });
    }
}
