package com.dortabex.center.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

/**
 * GlideUtils under the names the video, device and tutorial views use.
 */
public class ImageLoader extends GlideUtils {

    public static void load(ImageView view, String url) {
        loadImage(view, url);
    }

    public static void load(ImageView view, String url, @DrawableRes int placeholderResId) {
        loadImageWithResId(view, url, placeholderResId);
    }

    /**
     * The third argument is a placeholder when it is a resource id (resource ids start at
     * 0x01000000), else a corner radius.
     */
    public static void loadImage(ImageView view, String url, int placeholderOrRadius) {
        if (placeholderOrRadius >= 0x01000000) {
            loadImageWithResId(view, url, placeholderOrRadius);
        } else {
            loadRoundedImageSimple(view, url, placeholderOrRadius);
        }
    }

    public static void loadImage(ImageView view, String url, Drawable placeholder) {
        loadImageWithDrawable(view, url, placeholder);
    }

    public static void loadImage(ImageView view, String url, int radius, @DrawableRes int placeholderResId) {
        loadRoundedImage(view, url, radius, placeholderResId);
    }

    public static void loadRound(ImageView view, String url, int radius, @DrawableRes int placeholderResId) {
        loadRoundedImage(view, url, radius, placeholderResId);
    }

    public static void loadAvatar(ImageView view, String url, @DrawableRes int placeholderResId) {
        loadImageTransformed(view, url, placeholderResId);
    }
}
