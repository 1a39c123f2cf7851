package com.dortabex.center.utils;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

/**
 * GlideUtils' placeholder load under the name KeyAdapterView1 uses.
 */
public class ImageLoaderUtil extends GlideUtils {

    public static void loadImage(ImageView view, String url, @DrawableRes int placeholderResId) {
        loadImageWithResId(view, url, placeholderResId);
    }
}
