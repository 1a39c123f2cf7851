/*
 * Wraps Glide image requests for ImageViews, each built on the application context so no request
 * is tied to an Activity lifecycle. The simple loaders funnel into loadImageWithOptions after
 * turning a resource id into a Drawable, while the rounded, circular and GIF loaders build their
 * own chains with a transformation array. No request is started for a null view, and one drawable
 * or resource id usually serves as both the placeholder and the error image.
 */
package com.dortabex.center.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Glide 图片加载封装。
 */
public class GlideUtils {

    /**
     * Uses category_default as both placeholder and error image and keeps the default animation,
     * going through loadImageWithResIdOptions.
     */
    public static void loadImage(ImageView view, String url) {
        loadImageWithResIdOptions(view, url, R.mipmap.category_default, true);
    }

    /**
     * Passes null as the drawable, so the same null value reaches both placeholder(...) and
     * error(...) in loadImageWithOptions.
     */
    public static void loadImageWithoutPlaceholder(ImageView view, String url) {
        loadImageWithOptions(view, url, null, true);
    }

    public static void loadImageWithDrawable(ImageView view, String url, Drawable drawable) {
        loadImageWithOptions(view, url, drawable, true);
    }

    public static void loadImageWithResId(ImageView view, String url, @DrawableRes int placeholderResId) {
        loadImageWithOptions(view, url, ZApplication.getAppContext().getResources().getDrawable(placeholderResId), true);
    }

    /**
     * This is the central loader: one drawable fills both the placeholder and error slots. With
     * crossFade false, dontAnimate is added so the image appears without a transition; with true,
     * Glide's default animation is left in place.
     */
    public static void loadImageWithOptions(ImageView targetView, String url, Drawable placeholder, boolean crossFade) {
        if (targetView == null) return;
        com.bumptech.glide.DrawableRequestBuilder<String> requestBuilder = Glide.with(ZApplication.getAppContext())
                .load(url)
                .placeholder(placeholder)
                .error(placeholder);
        if (!crossFade) {
            requestBuilder.dontAnimate();
        }
        requestBuilder.into(targetView);
    }

    /**
     * Caches both the original data and the decoded result on disk but skips the memory cache, so
     * each display decodes again from disk. category_default is always the loading placeholder,
     * and the passed drawable is used only on error.
     */
    public static void loadImageFullCache(ImageView view, String url, Drawable placeholder) {
        if (view == null) return;
        Glide.with(ZApplication.getAppContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .dontAnimate()
                .placeholder(R.mipmap.category_default)
                .error(placeholder)
                .into(view);
    }

    /**
     * placeholderResId must be a valid drawable id, because it is resolved through the
     * application's Resources before loadImageWithOptions checks the view for null.
     */
    public static void loadImageWithResIdOptions(ImageView view, String url, @DrawableRes int placeholderResId, boolean crossFade) {
        loadImageWithOptions(view, url, ZApplication.getAppContext().getResources().getDrawable(placeholderResId), crossFade);
    }

    /**
     * The same placeholderResId goes to both the placeholder(int) and the error(int) call.
     */
    public static void loadImageTransformed(ImageView view, String url, @DrawableRes int placeholderResId) {
        // CropCircleTransformation crops the bitmap to a circle, and DiskCacheStrategy.ALL keeps
        // both the original download and the circular result on disk.
        if (view == null) return;
        Glide.with(ZApplication.getAppContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(ZApplication.getAppContext())})
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(view);
    }

    public static void loadRoundedImage(ImageView view, String url, int radius, @DrawableRes int placeholderResId) {
        if (view == null) return;
        // CenterCrop runs before RoundedCornersTransformation, so the corners are cut on the
        // bitmap after it has been cropped to the view. The radius goes through unchanged, with a
        // margin of 0 on all four corners.
        Glide.with(ZApplication.getAppContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new CenterCrop(ZApplication.getAppContext()), new RoundedCornersTransformation(ZApplication.getAppContext(), radius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .into(view);
    }

    /**
     * placeholderResId reaches only the error(int) call, not placeholder(int) as in the sibling loaders.
     */
    public static void loadRoundedImageNoPlaceholder(ImageView view, String url, int radius, @DrawableRes int placeholderResId) {
        // Without CenterCrop, the corners are rounded on the bitmap as decoded, unlike in
        // loadRoundedImage.
        if (view == null) return;
        Glide.with(ZApplication.getAppContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(ZApplication.getAppContext(), radius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .error(placeholderResId)
                .into(view);
    }

    /**
     * Uses the same rounding as loadRoundedImageNoPlaceholder, but puts placeholderResId in both
     * slots and adds the crossFade switch of loadImageWithOptions.
     */
    public static void loadRoundedImageWithResIdOptionsPlaceholder(ImageView view, String url, int radius, @DrawableRes int placeholderResId, boolean crossFade) {
        if (view == null) return;
        com.bumptech.glide.DrawableRequestBuilder<String> requestBuilder = Glide.with(ZApplication.getAppContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(ZApplication.getAppContext(), radius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .placeholder(placeholderResId)
                .error(placeholderResId);
        if (!crossFade) {
            requestBuilder.dontAnimate();
        }
        requestBuilder.into(view);
    }

    /**
     * Sets no placeholder or error image and applies the CenterCrop-then-round chain of
     * loadRoundedImage.
     */
    public static void loadRoundedImageNoCache(ImageView view, String url, int radius, @DrawableRes int placeholderResId, boolean crossFade) {
        if (view == null) return;
        Glide.with(ZApplication.getAppContext())
                .load(url)
                .skipMemoryCache(crossFade)
                .bitmapTransform(new Transformation[]{new CenterCrop(ZApplication.getAppContext()), new RoundedCornersTransformation(ZApplication.getAppContext(), radius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .into(view);
    }

    /**
     * The same drawable goes to both placeholder(...) and error(...).
     */
    public static void loadRoundedImageWithDrawable(ImageView view, String url, int radius, Drawable placeholder) {
        if (view == null) return;
        Glide.with(ZApplication.getAppContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new CenterCrop(ZApplication.getAppContext()), new RoundedCornersTransformation(ZApplication.getAppContext(), radius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .placeholder(placeholder)
                .error(placeholder)
                .into(view);
    }

    /**
     * A bare CenterCrop-and-round load with no placeholder, no error image and no disk cache
     * option set.
     */
    public static void loadRoundedImageSimple(ImageView view, String url, int radius) {
        if (view == null) return;
        Glide.with(ZApplication.getAppContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new CenterCrop(ZApplication.getAppContext()), new RoundedCornersTransformation(ZApplication.getAppContext(), radius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .into(view);
    }

    /**
     * asGif() decodes the data as an animated GIF, so data Glide cannot decode as a GIF ends on
     * the error image. DiskCacheStrategy.SOURCE stores only the original bytes, and fitCenter
     * scales the frames to fit inside the view.
     */
    public static void loadSourceImage(ImageView view, String url, @DrawableRes int placeholderResId) {
        if (view == null) return;
        Glide.with(ZApplication.getAppContext())
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .fitCenter()
                .into(view);
    }
}
