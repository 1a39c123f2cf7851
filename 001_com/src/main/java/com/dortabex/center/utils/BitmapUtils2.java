package com.dortabex.center.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * KeyImageUtils' key label images under the names KeyAdapterView1 uses.
 */
public class BitmapUtils2 extends KeyImageUtils {

    public static Bitmap a(Context context, String keyName) {
        return drawKeyLabel(context, keyName);
    }

    public static Bitmap textToBitmap(Context context, String keyName) {
        return drawKeyLabel(context, keyName);
    }
}
