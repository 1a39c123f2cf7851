package com.dortabex.center.utils;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

/**
 * GlideUtils under the name the gift and rights pages use.
 */
public class ImageLoadUtils extends GlideUtils {

    public static void load(ImageView view, String url, @DrawableRes int placeholderResId) {
        loadImageWithResId(view, url, placeholderResId);
    }
}
