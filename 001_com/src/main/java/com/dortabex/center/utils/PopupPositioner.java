/*
 * Gives a popup view a blurred copy of what lies behind it. The window background and content view
 * are drawn at 1/16 scale into a small bitmap, blurred with FastBlur, and set as the popup's
 * background. The position, positionPopup, adjustToWindow, adjustPosition, applyBlur and
 * applyBackground methods all do exactly this and move nothing.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import jp.wasabeef.glide.transformations.internal.FastBlur;

public class PopupPositioner {
    public static void applyBlurBackground(Context context, View window, View popupView) {
        Drawable windowDrawable = window.getBackground();
        // Needs a measured popup; while either measured size is 0, nothing is changed.
        if (popupView.getMeasuredWidth() != 0 && popupView.getMeasuredHeight() != 0) {
            // Draw the background at 1/16 scale, then blur it
            Bitmap bm = Bitmap.createBitmap((int) (popupView.getMeasuredWidth() / 16.0F),
                    (int) (popupView.getMeasuredHeight() / 16.0F), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            // The offset is divided by 16 because it is applied before scaling, which lines the
            // bitmap origin up with the popup corner; a popup at (320, 160) shifts by (-20, -10).
            canvas.translate(-popupView.getLeft() / 16.0F, -popupView.getTop() / 16.0F);
            canvas.scale(0.0625f, 0.0625f);
            windowDrawable.draw(canvas);
            ((ViewGroup)window.findViewById(android.R.id.content)).draw(canvas);
            Bitmap bmp = FastBlur.blur(bm, 6, true);
            // The small blurred bitmap is stretched to the popup's size when drawn as its
            // background.
            popupView.setBackground(new BitmapDrawable(context.getResources(), bmp));
        }
    }

    // applyBlurBackground under the names other callers use.

    public static void position(Context context, View window, View popupView) {
        applyBlurBackground(context, window, popupView);
    }

    public static void positionPopup(Context context, View window, View popupView) {
        applyBlurBackground(context, window, popupView);
    }

    public static void adjustToWindow(Context context, View window, View popupView) {
        applyBlurBackground(context, window, popupView);
    }

    public static void adjustPosition(Context context, View window, View popupView) {
        applyBlurBackground(context, window, popupView);
    }

    public static void applyBlur(Context context, View window, View popupView) {
        applyBlurBackground(context, window, popupView);
    }

    public static void applyBackground(Context context, View window, View popupView) {
        applyBlurBackground(context, window, popupView);
    }
}
