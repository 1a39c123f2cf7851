package com.dortabex.center.ui.preview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * How the image preview loads its pictures (GlideImageLoader2 is the app's), so that the preview
 * pages stay free of the image library's calls.
 */
public interface ImageLoader {

    void loadImage(@NonNull Fragment context, @NonNull String thumbnailUrl, @NonNull SimpleTarget<Bitmap> imageCallback);

    void loadGifImage(@NonNull Fragment context, @NonNull String thumbnailUrl, @NonNull SimpleTarget<GifDrawable> imageCallback);

    void loadResourceImage(@NonNull Fragment context, int resourceId, ImageView imageView);

    void clearLoad(@NonNull Fragment context);

    void clearMemory(@NonNull Context context);
}
