package com.dortabex.center.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * KeyImageUtils' key label images under the names KeyAdapterView uses.
 */
public class KeyBitmapUtil extends KeyImageUtils {

    public static Bitmap loadBitmap(Context context, String keyName) {
        return drawKeyLabel(context, keyName);
    }
}
