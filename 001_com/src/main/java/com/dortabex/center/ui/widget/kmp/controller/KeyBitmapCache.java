/*
 * Rasterizes drawables into bitmaps and keeps them in one process-wide map keyed by an int key id,
 * so key views can reuse the same image. getInstance creates the single instance with the first
 * context it is given, and later contexts are ignored. clearCache empties the map and redraws
 * eight default mipmap images through cacheBitmap, which callers can also use directly. The
 * constructor loads nothing, so the map stays empty until clearCache or cacheBitmap runs.
 */
package com.dortabex.center.ui.widget.kmp.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import com.dortabex.center.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyBitmapCache {

    private static KeyBitmapCache instance;
    private Context context;
    private Map<Integer, Bitmap> bitmaps = new HashMap<>();

    private KeyBitmapCache(Context context) {
        this.context = context;
    }

    public static KeyBitmapCache getInstance(Context context) {
        if(instance == null){
            synchronized (KeyBitmapCache.class){
                if(instance == null){
                    instance = new KeyBitmapCache(context);
                }
            }
        }

        return instance;
    }

    /**
     * Reloading right after the clear puts the default ids (9005 to 9010, 9018, 9019) back, while
     * bitmaps added under any other id are dropped.
     */
    public void clearCache() {
        bitmaps.clear();
        loadDefaults();
    }

    private void loadDefaults() {
        cacheBitmap(loadDrawable(R.mipmap.mouse_move_big_630), 9005);
        cacheBitmap(loadDrawable(R.mipmap.mouse_left_big_630), 9006);
        cacheBitmap(loadDrawable(R.mipmap.mouse_right_big_630), 9007);
        cacheBitmap(loadDrawable(R.mipmap.keyboard_dir_big), 9010);
        cacheBitmap(loadDrawable(R.mipmap.mouse_rocker_big), 9008);
        cacheBitmap(loadDrawable(R.mipmap.key_temp_630), 9009);
        cacheBitmap(loadDrawable(R.mipmap.ups_big_630), 9018);
        cacheBitmap(loadDrawable(R.mipmap.downs_big_630), 9019);
    }

    private Drawable loadDrawable(@DrawableRes int resId){
        return context.getResources().getDrawable(resId);
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap and stores it under id, replacing
     * any entry already there. An opaque drawable gets RGB_565 (2 bytes per pixel) and anything
     * else gets ARGB_8888 (4 bytes) so transparency is kept; a 100x100 icon thus costs 20,000 or
     * 40,000 bytes. A drawable with no intrinsic size reports -1, which createBitmap rejects.
     */
    public Bitmap cacheBitmap(Drawable drawable, int id) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        drawable.setBounds(0, 0, w, h);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        bitmaps.put(id, bitmap);
        return bitmap;
    }

    /**
     * Returns the live map, so changes made by the caller or by clearCache and recycleAll show
     * through.
     */
    public Map<Integer, Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void recycleAll() {
        if (bitmaps != null) {
            // Removing through the iterator empties the map during the walk without a
            // ConcurrentModificationException. Bitmaps already handed out are recycled too and can
            // no longer be drawn.
            Iterator<Map.Entry<Integer, Bitmap>> iterator = bitmaps.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<Integer, Bitmap> entry = iterator.next();

                entry.getValue().recycle();
                iterator.remove();
            }
        }
    }
}
