/*
 * Gives blurView a blurred copy of what lies behind it: view's background drawable and its
 * android.R.id.content child are drawn at 1/16 scale into a small bitmap, blurred with FastBlur at
 * radius 6, and set as blurView's background.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class ViewBlurHelper {
    public static void blurBackground(Context context, View view, View blurView) {
        Drawable bgDrawable = view.getBackground();
        // Both measured sizes must also be at least 16 px, since each is divided by 16 and
        // truncated, and createBitmap rejects a zero dimension.
        if (blurView.getMeasuredWidth() == 0 || blurView.getMeasuredHeight() == 0) {
            return;
        }
        int sampling = 16;
        // 以View为参照系，构建一个缩小为View尺寸1/16的Bitmap用于模糊
        Bitmap blurBitmap = Bitmap.createBitmap((int) (blurView.getMeasuredWidth() / (sampling + 0.f)),
                (int) (blurView.getMeasuredHeight() / (sampling + 0.f)), Bitmap.Config.ARGB_8888);
        int x = blurView.getLeft();
        int y = blurView.getTop();
        Canvas canvas = new Canvas(blurBitmap);
        // Translating before scaling keeps the offset in bitmap pixels: at left 160 the shift is
        // -10, and after the 1/16 scale content at x 160 lands at the bitmap's origin.
        canvas.translate(-x / (sampling + 0.f), -y / (sampling + 0.f));
        canvas.scale(1 / (sampling + 0.f), 1 / (sampling + 0.f));
        bgDrawable.draw(canvas);
        //将id为content的view绘制到画布上
        ViewGroup contentLayout = (ViewGroup) view.findViewById(android.R.id.content);
        contentLayout.draw(canvas);
        Bitmap blurFiltered = jp.wasabeef.glide.transformations.internal.FastBlur.blur(blurBitmap, 6, true);
        Drawable blurDrawable = new BitmapDrawable(context.getResources(), blurFiltered);
        blurView.setBackground(blurDrawable);
    }
}
