package com.dortabex.center.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.ui.preview.loader.ImageLoader;

public class GlideImageLoader2 implements ImageLoader {
    @Override
    public void loadImage(@NonNull Fragment context, @NonNull String thumbnailUrl, @NonNull SimpleTarget<Bitmap> imageCallback) {
        Glide.with(context).load(thumbnailUrl).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.mipmap.category_default).into(imageCallback);
    }

    @Override
    public void loadGifImage(@NonNull Fragment context, @NonNull String thumbnailUrl, @NonNull SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable> imageCallback) {
        Glide.with(context).load(thumbnailUrl).asGif().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.mipmap.category_default).into(imageCallback);
    }

    @Override
    public void loadResourceImage(@NonNull Fragment context, int resourceId, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        if ("image/gif".equals(options.outMimeType)) {
            Glide.with(context).load(resourceId).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.mipmap.category_default).into(imageView);
        } else {
            Glide.with(context).load(resourceId).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.mipmap.category_default).into(imageView);
        }
    }

    @Override
    public void clearLoad(@NonNull Fragment context) {
        Glide.with(context).onStop();
    }

    @Override
    public void clearMemory(@NonNull Context context) {
        Glide.get(context).clearMemory();
    }
}
