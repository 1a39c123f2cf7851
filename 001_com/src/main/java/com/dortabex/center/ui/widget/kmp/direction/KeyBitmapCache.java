/*
 * Decodes a fixed set of key images from app resources into downscaled bitmaps and stores them in
 * one map keyed by integer key codes, so editor code such as KeyCopyHelper can look up the picture
 * for a key by its code. A single shared instance is created lazily and reused. loadKeyImages must
 * run before getBitmaps returns anything. Which image goes under several of the codes depends on
 * AppState.userIdText, the current input mode and the connected Bluetooth device type at the
 * moment of loading.
 */
package com.dortabex.center.ui.widget.kmp.direction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.InputModeUtils;

import java.util.HashMap;
import java.util.Map;

public class KeyBitmapCache {
    /**
     * Shared instance; once created, the Context passed to later getInstance calls is ignored.
     */
    private static KeyBitmapCache instance;
    private Map<Integer, Bitmap> bitmaps = new HashMap();
    private Context context;

    private KeyBitmapCache(Context context) {
        this.context = context;
    }

    public static KeyBitmapCache getInstance(Context context) {
        if (instance == null) {
            synchronized (KeyBitmapCache.class) {
                if (instance == null) {
                    instance = new KeyBitmapCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears the map first, so a reload under different conditions leaves no image from the other
     * branch behind. Keys decoded later under an existing code replace the earlier bitmap.
     */
    public void loadKeyImages() {
        this.bitmaps.clear();
        decodeKeyBitmap(R.mipmap.key_a_big_630, 1001);
        decodeKeyBitmap(R.mipmap.key_b_big_630, 1002);
        decodeKeyBitmap(R.mipmap.key_x_big_630, 1003);
        decodeKeyBitmap(R.mipmap.key_y_big_630, 1004);
        decodeKeyBitmap(R.mipmap.key_c_big, 1020);
        decodeKeyBitmap(R.mipmap.key_d_big, 1021);
        decodeKeyBitmap(R.mipmap.key_z_big, 1022);
        decodeKeyBitmap(R.mipmap.key_attack_big, 1023);
        decodeKeyBitmap(R.mipmap.key_rocker_l_big, 1009);
        decodeKeyBitmap(R.mipmap.key_drap_up_big_630, 1005);
        decodeKeyBitmap(R.mipmap.key_drap_down_big_630, 1007);
        decodeKeyBitmap(R.mipmap.key_drap_left_big_630, 1026);
        decodeKeyBitmap(R.mipmap.key_drap_right_big_630, 1008);
        // Both branches fill the same codes (5018, 6009, 1013, 3006, 4007, 1012, 1014, 1015 and
        // the team codes) with different artwork. The null check keeps a missing user id on the
        // else branch instead of throwing.
        if (AppState.userIdText != null && AppState.userIdText.contains("AX1")) {
            decodeKeyBitmap(R.mipmap.key_r1_big, 5018);
            decodeKeyBitmap(R.mipmap.key_r2_big, 6009);
            decodeKeyBitmap(R.mipmap.key_r3_big, 1013);
            decodeKeyBitmap(R.mipmap.key_l1_big, 3006);
            decodeKeyBitmap(R.mipmap.key_l2_big, 4007);
            decodeKeyBitmap(R.mipmap.key_l3_big, 1012);
            decodeKeyBitmap(R.mipmap.key_select_big, 1014);
            decodeKeyBitmap(R.mipmap.key_rocker_r_big, 1015);
            decodeKeyBitmap(R.mipmap.team_l1_a_big, 2135);
            decodeKeyBitmap(R.mipmap.team_l1_b_big, 2132);
            decodeKeyBitmap(R.mipmap.team_l1_x_big, 2133);
            decodeKeyBitmap(R.mipmap.team_l1_y_big, 2130);
            decodeKeyBitmap(R.mipmap.team_l2_a_big, 3150);
            decodeKeyBitmap(R.mipmap.team_l2_b_big, 3149);
            decodeKeyBitmap(R.mipmap.team_l2_x_big, 3148);
            decodeKeyBitmap(R.mipmap.team_l2_y_big, 3147);
            decodeKeyBitmap(R.mipmap.team_r1_a_big, 4211);
            decodeKeyBitmap(R.mipmap.team_r1_b_big, 4208);
            decodeKeyBitmap(R.mipmap.team_r1_x_big, 4209);
            decodeKeyBitmap(R.mipmap.team_r1_y_big, 4214);
            decodeKeyBitmap(R.mipmap.team_r2_a_big, 5264);
            decodeKeyBitmap(R.mipmap.team_r2_b_big, 5267);
            decodeKeyBitmap(R.mipmap.team_r2_x_big, 5266);
            decodeKeyBitmap(R.mipmap.team_r2_y_big, 5269);
        } else {
            // The team images are skipped only when the input mode is 2 and the device is not a
            // G3. In that case codes such as 2130 to 5269 get no entry, and lookups for them
            // return null.
            if (InputModeUtils.getInputMode() != 2 || BluetoothDeviceUtils.isBtpG3()) {
                decodeKeyBitmap(R.mipmap.team_lb_a_big, 2135);
                decodeKeyBitmap(R.mipmap.team_lb_b_big, 2132);
                decodeKeyBitmap(R.mipmap.team_lb_x_big, 2133);
                decodeKeyBitmap(R.mipmap.team_lb_y_big, 2130);
                decodeKeyBitmap(R.mipmap.team_lt_a_big, 3150);
                decodeKeyBitmap(R.mipmap.team_lt_b_big, 3149);
                decodeKeyBitmap(R.mipmap.team_lt_x_big, 3148);
                decodeKeyBitmap(R.mipmap.team_lt_y_big, 3147);
                decodeKeyBitmap(R.mipmap.team_rb_a_big, 4211);
                decodeKeyBitmap(R.mipmap.team_rb_b_big, 4208);
                decodeKeyBitmap(R.mipmap.team_rb_x_big, 4209);
                decodeKeyBitmap(R.mipmap.team_rb_y_big, 4214);
                decodeKeyBitmap(R.mipmap.team_rt_a_big, 5264);
                decodeKeyBitmap(R.mipmap.team_rt_b_big, 5267);
                decodeKeyBitmap(R.mipmap.team_rt_x_big, 5266);
                decodeKeyBitmap(R.mipmap.team_rt_y_big, 5269);
            }
            decodeKeyBitmap(R.mipmap.key_rb_big_630, 5018);
            decodeKeyBitmap(R.mipmap.key_rt_big_630, 6009);
            decodeKeyBitmap(R.mipmap.key_rs_big_630, 1013);
            decodeKeyBitmap(R.mipmap.key_lb_big_630, 3006);
            decodeKeyBitmap(R.mipmap.key_lt_big_630, 4007);
            decodeKeyBitmap(R.mipmap.key_ls_big_630, 1012);
            decodeKeyBitmap(R.mipmap.key_back_big, 1014);
            decodeKeyBitmap(R.mipmap.key_rocker_r_big, 1015);
        }
        // These ten codes, 1155 to 1164, are loaded on every path.
        decodeKeyBitmap(R.mipmap.big_v1_630, 1155);
        decodeKeyBitmap(R.mipmap.big_v2_630, 1156);
        decodeKeyBitmap(R.mipmap.big_v3_630, 1157);
        decodeKeyBitmap(R.mipmap.big_v4_630, 1158);
        decodeKeyBitmap(R.mipmap.big_v5_630, 1159);
        decodeKeyBitmap(R.mipmap.big_v6_630, 1160);
        decodeKeyBitmap(R.mipmap.big_v7_630, 1161);
        decodeKeyBitmap(R.mipmap.big_v8_630, 1162);
        decodeKeyBitmap(R.mipmap.big_v9_630, 1163);
        decodeKeyBitmap(R.mipmap.big_v10_630, 1164);
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
     * outHeight. The second decodes the pixels at the sample size chosen against the px120
     * dimension for both sides. The result, null if decoding fails, is stored under i2, replacing
     * any earlier entry, and is also returned.
     */
    public Bitmap decodeKeyBitmap(int i, int i2) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.context.getResources(), i, options);
        options.inSampleSize = calculateSampleSize(options, this.context.getResources().getDimensionPixelSize(R.dimen.px120), this.context.getResources().getDimensionPixelSize(R.dimen.px120));
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decodeResource = BitmapFactory.decodeResource(this.context.getResources(), i, options);
        Map<Integer, Bitmap> map = this.bitmaps;
        if (map != null) {
            map.put(Integer.valueOf(i2), decodeResource);
            bitmap = decodeResource;
        } else {
            bitmap = decodeResource;
        }
        return bitmap;
    }

    /**
     * Returns the largest power of two that still keeps both halved sides at or above the target.
     * Example: a 500x500 image with target 120 gives halves of 250. At factor 1, 250 >= 120, so
     * the factor becomes 2. At 2, 125 >= 120, so it becomes 4. At 4, 62 < 120, so the loop stops
     * and returns 4, decoding to 125x125. A zero target, or an image already within bounds,
     * returns 1.
     */
    public int calculateSampleSize(BitmapFactory.Options options, int i, int i2) {
        int i4 = 1;
        if (i == 0 || i2 == 0) {
            return 1;
        }
        int i5 = options.outHeight;
        int i6 = options.outWidth;
        if (i5 > i2 || i6 > i) {
            int i7 = i5 / 2;
            int i8 = i6 / 2;
            while (i7 / i4 >= i2 && i8 / i4 >= i) {
                i4 *= 2;
            }
        }
        return i4;
    }

    /**
     * Returns the internal map itself, so callers see later reloads and any changes they make
     * affect the cache.
     */
    public Map<Integer, Bitmap> getBitmaps() {
        return this.bitmaps;
    }
}
