/*
 * Wraps Glide requests so callers load a URL into an ImageView in one call. Each loader returns at
 * once when the view is null. Each builds its request on the application context, so loads follow
 * the application's lifecycle rather than an activity's. Variants differ in placeholder (resource
 * id, Drawable or none), transformation (circle crop, center crop plus rounded corners, or rounded
 * corners alone) and caching. The plain placeholder overloads all end in loadImageWithAnimation.
 */
package com.dortabex.center.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ImageLoaderUtils {

    /**加载普通图片
     *
     */
    public static void loadImage(ImageView imageView, String url) {
        // Uses the default category image as both placeholder and error image, with animation on.
        loadImageResWithAnimation(imageView, url, R.mipmap.category_default, true);
    }

    /**加载普通图片
     *
     */
    public static void loadImageWithPlaceholder(ImageView imageView, String url, Drawable placeholder) {
        loadImageWithAnimation(imageView, url, placeholder, true);
    }

    /**加载普通图片
     *
     */
    public static void loadImageWithResPlaceholder(ImageView imageView, String url, @DrawableRes int placeholder) {
        // The resource is turned into a Drawable before the null-view check in
        // loadImageWithAnimation, so an unknown id throws Resources.NotFoundException here.
        loadImageWithAnimation(imageView, url, ZApplication.getContext().getResources().getDrawable(placeholder), true);
    }

    public static void loadImageWithAnimation(ImageView imageView, String url, Drawable placeholder, boolean needAnimation) {
        if (imageView == null) {
            return;
        }
        // The same drawable serves as placeholder and error image, so a failed load leaves the
        // placeholder showing.
        DrawableRequestBuilder<String> request = Glide.with(ZApplication.getContext())
                .load(url)
                .placeholder(placeholder)
                .error(placeholder);
        // Only when needAnimation is false does the request get the extra dontAnimate() call before it is
        // bound to the view.
        if (!needAnimation) {
            request.dontAnimate();
        }
        request.into(imageView);
    }

    public static void loadImageResWithAnimation(ImageView imageView, String url, @DrawableRes int placeholder, boolean needAnimation) {
        loadImageWithAnimation(imageView, url, ZApplication.getContext().getResources().getDrawable(placeholder), needAnimation);
    }

    /**开启磁盘缓存加载图片
     *
     */
    public static void loadImageFromCache(ImageView imageView, String url, @DrawableRes int placeholder) {
        if (imageView == null) {
            return;
        }
        // The result is cropped to a circle, and the placeholder also stands in on error.
        Glide.with(ZApplication.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)//开启磁盘缓存，「将已下载的源数据缓存在本地，在下一次需要显示该 URL 对应资源的时候不再需要从网络获取，而是直接从本地读取」
                .bitmapTransform(new Transformation[]{new CropCircleTransformation(ZApplication.getContext())})
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**加载特殊圆角图片
     */
    public static void loadRoundedImage(ImageView imageView, String url, int cornerRadius, @DrawableRes int placeholder) {
        if (imageView == null) {
            return;
        }
        // CenterCrop runs before the corner transform, so corners are cut on the filled bounds;
        // margin 0 rounds right at the edge. Example: cornerRadius 12 rounds all four corners by
        // 12 pixels.
        Glide.with(ZApplication.getContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new CenterCrop(ZApplication.getContext()), new RoundedCornersTransformation(ZApplication.getContext(),cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    public static void loadRoundedImageWithAnimation(ImageView imageView, String url, int cornerRadius, @DrawableRes int placeholder, boolean needAnimation) {
        if (imageView == null) {
            return;
        }
        // Unlike loadRoundedImage, no CenterCrop runs first, so only the corners are changed.
        DrawableRequestBuilder<String> request = Glide.with(ZApplication.getContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new RoundedCornersTransformation(ZApplication.getContext(),cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .placeholder(placeholder)
                .error(placeholder);
        if (!needAnimation) {
            request.dontAnimate();
        }
        request.into(imageView);
    }

    /**加载特殊圆角图片，且无占位图
     * */
    public static void loadRoundedImageNoPlaceholder(ImageView imageView, String url, int cornerRadius) {
        if (imageView == null) {
            return;
        }
        // No placeholder or error drawable is set on this request.
        Glide.with(ZApplication.getContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new CenterCrop(ZApplication.getContext()), new RoundedCornersTransformation(ZApplication.getContext(),cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .into(imageView);
    }

    /**加载特殊圆角图片，且无占位图
     * */
    public static void loadRoundedImageAnimated(ImageView imageView, String url, int cornerRadius, @DrawableRes int placeholder, boolean needAnimation) {
        if (imageView == null) {
            return;
        }
        // needAnimation is passed to skipMemoryCache, so true makes each load bypass the memory
        // cache.
        Glide.with(ZApplication.getContext())
                .load(url)
                .skipMemoryCache(needAnimation)
                .bitmapTransform(new Transformation[]{new CenterCrop(ZApplication.getContext()), new RoundedCornersTransformation(ZApplication.getContext(),cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .into(imageView);
    }

    /**加载特殊圆角图片，占位图为Drawable
     */
    public static void loadRoundedImageWithDrawable(ImageView imageView, String url, int cornerRadius, Drawable placeholder) {
        if (imageView == null) {
            return;
        }
        // Same transform chain as loadRoundedImage, with a ready Drawable instead of a resource id
        // for placeholder and error.
        Glide.with(ZApplication.getContext())
                .load(url)
                .bitmapTransform(new Transformation[]{new CenterCrop(ZApplication.getContext()), new RoundedCornersTransformation(ZApplication.getContext(),cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL)})
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    public static void loadThumbnail(ImageView imageView, String url, @DrawableRes int placeholder) {
        if (imageView == null) {
            return;
        }
        // asGif decodes the URL as an animated GIF, so a non-GIF resource fails and the error
        // placeholder is shown. DiskCacheStrategy.SOURCE keeps only the downloaded bytes on disk,
        // and fitCenter scales the image to fit inside the view.
        Glide.with(ZApplication.getContext())
                .load(url)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(placeholder)
                .error(placeholder)
                .fitCenter()
                .into(imageView);
    }
}
