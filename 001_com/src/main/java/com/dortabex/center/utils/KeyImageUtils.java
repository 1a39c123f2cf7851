/*
 * Builds color state lists for toggle and pressed styles from a base color, and draws a key label
 * onto a copy of the team_bg_big_630 bitmap. drawKeyLabel picks the text size and offsets by
 * whether AppState.deviceModel matches DeviceInfo2.getModel(). It also swaps direction words for
 * arrow symbols and returns null if anything throws.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;

public class KeyImageUtils {

    /**
     * 创建切换按钮的颜色状态列表
     */
    public static ColorStateList createToggleColors(int baseColor) {
        // ColorStateList uses the first state set that matches. The disabled rows must therefore
        // stay ahead of the pressed ones, and the pressed rows ahead of the plain checked and
        // unchecked rows.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_pressed, -android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed, android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        // Colors pair with the state rows by index. Subtracting a negative constant adds it to
        // baseColor, and any int overflow wraps.
        int[] colors = new int[]{
                baseColor - -1442840576,  // 禁用+选中
                -4539718,                 // 禁用: 固定颜色
                baseColor - -1728053248,  // 按下+未选中
                baseColor - -1728053248,  // 按下+选中
                baseColor | -16777216,    // 选中: 不透明
                -1118482                  // 未选中: 固定颜色
        };

        return new ColorStateList(states, colors);
    }

    /**
     * 创建按下效果的颜色状态列表
     */
    public static ColorStateList createPressColors(int baseColor) {
        // Order matters here too: a checked, pressed view matches the third row before the plain
        // checked row.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked, android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_checked, android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        // Rows 1, 3 and 5 use fixed colors; only the checked rows depend on baseColor.
        int[] colors = new int[]{
                baseColor - -520093696,   // 禁用+选中
                268435456,                // 禁用
                baseColor - -805306368,   // 按下+选中
                536870912,                // 按下+未选中
                baseColor - -805306368,   // 选中
                536870912                 // 未选中
        };

        return new ColorStateList(states, colors);
    }

    public static Bitmap drawKeyLabel(Context context, String keyName) {
        try {
            // 加载基础背景
            Resources res = context.getResources();
            float density = res.getDisplayMetrics().density;

            // The decoded resource is copied with mutable set to true so the Canvas can draw on
            // it; a null config is replaced with ARGB_8888 before copying.
            Bitmap baseBitmap = BitmapFactory.decodeResource(res,
                    R.mipmap.team_bg_big_630);
            Bitmap.Config config = baseBitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            Bitmap bitmap = baseBitmap.copy(config,
                    true); // 设置为true，可以在bitmap对象中进行绘制
            Canvas canvas = new Canvas(bitmap);
            // 绘制按键名称文字
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(res.getColor(R.color.cl_yell));
            // The matching device model gets smaller text (px20 against px25) and, further down,
            // smaller offsets.
            if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.px20));
            } else {
                textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.px25));
            }
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // 添加文字阴影效果
            textPaint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            // 计算文字位置
            Rect textBounds = new Rect();
            // Bounds are measured on the name before arrow replacement, so the position depends on
            // the word text, not the symbols.
            textPaint.getTextBounds(keyName, 0, keyName.length(), textBounds);

            // Dividing by 6 places the text toward the upper left rather than centering it; a
            // 300-wide bitmap with 60-wide text gives textX 40.
            int textX = (bitmap.getWidth() - textBounds.width()) / 6;
            int textY = (bitmap.getHeight() + textBounds.height()) / 6 - 2;
            // Direction words become arrow symbols wherever they occur, so LEFT draws as ◀ and
            // SHIFT+UP as SHIFT+▲.
            if (keyName.contains("LEFT")) {
                keyName = keyName.replace("LEFT", "◀");
            }
            if (keyName.contains("RIGHT")) {
                keyName = keyName.replace("RIGHT", "▶");
            }
            if (keyName.contains("DOWN")) {
                keyName = keyName.replace("DOWN", "▼");
            }
            if (keyName.contains("UP")) {
                keyName = keyName.replace("UP", "▲");
            }
            if ((keyName.contains("LEFT")) && (keyName.contains("RIGHT"))) {
                keyName = keyName.replace("LEFT", "◀")
                        .replace("RIGHT", "▶");
            }
            if ((keyName.contains("LEFT")) && (keyName.contains("DOWN"))) {
                keyName = keyName.replace("LEFT", "◀")
                        .replace("DOWN", "▼");
            }
            if ((keyName.contains("LEFT")) && (keyName.contains("UP"))) {
                keyName = keyName.replace("LEFT", "◀")
                        .replace("UP", "▲");
            }
            if ((keyName.contains("RIGHT")) && (keyName.contains("UP"))) {
                keyName = keyName.replace("LEFT", "◀")
                        .replace("UP", "▲");
            }
            if ((keyName.contains("RIGHT")) && (keyName.contains("DOWN"))) {
                keyName = keyName.replace("LEFT", "◀")
                        .replace("DOWN", "▼");
            }
            if ((keyName.contains("UP")) && (keyName.contains("DOWN"))) {
                keyName = keyName.replace("UP", "▲")
                        .replace("DOWN", "▼");
            }

            // Length is read after replacement, so each arrow counts as one character. On the
            // matching model, 3- and 4-character labels sit lower (px23) than others (px20). On
            // other devices, 3- and 4-character labels shift further right (px20 instead of px10).
            if (AppState.deviceModel.equals(DeviceInfo2.getModel())) {
                if (keyName.length() == 4) {
                    canvas.drawText(keyName, textX + context.getResources().getDimension(R.dimen.px10), textY + context.getResources().getDimension(R.dimen.px23), textPaint);
                } else if (keyName.length() == 3) {
                    canvas.drawText(keyName, textX + context.getResources().getDimension(R.dimen.px10), textY + context.getResources().getDimension(R.dimen.px23), textPaint);
                } else {
                    canvas.drawText(keyName, textX + context.getResources().getDimension(R.dimen.px10), textY + context.getResources().getDimension(R.dimen.px20), textPaint);
                }
            } else {
                if (keyName.length() == 4) {
                    canvas.drawText(keyName, textX + context.getResources().getDimension(R.dimen.px20), textY + context.getResources().getDimension(R.dimen.px40), textPaint);
                } else if (keyName.length() == 3) {
                    canvas.drawText(keyName, textX + context.getResources().getDimension(R.dimen.px20), textY + context.getResources().getDimension(R.dimen.px40), textPaint);
                } else {
                    canvas.drawText(keyName, textX + context.getResources().getDimension(R.dimen.px10), textY + context.getResources().getDimension(R.dimen.px40), textPaint);
                }
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as drawKeyLabel, including null on failure.
     */
    public static Bitmap createKeyBitmap(Context context, String keyName) {
        return drawKeyLabel(context, keyName);
    }
}
