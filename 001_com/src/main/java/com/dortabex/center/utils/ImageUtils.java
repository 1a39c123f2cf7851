package com.dortabex.center.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

/**
 * GlideUtils' rounded loads under the names the area and game item views use.
 */
public class ImageUtils extends GlideUtils {

    public static void loadImage(ImageView view, String url, int radius, @DrawableRes int placeholderResId) {
        loadRoundedImage(view, url, radius, placeholderResId);
    }

    public static void loadImageDrawable(ImageView view, String url, int radius, Drawable placeholder) {
        loadRoundedImageWithDrawable(view, url, radius, placeholder);
    }
}
