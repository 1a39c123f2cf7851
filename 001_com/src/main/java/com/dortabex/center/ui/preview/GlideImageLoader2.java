package com.dortabex.center.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.g.b.g;
import com.bumptech.glide.i_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.ui.preview.loader.ImageLoader;

public class GlideImageLoader2 implements ImageLoader {
    @Override
    public void loadImage(@NonNull Fragment context, @NonNull String thumbnailUrl, @NonNull g<Bitmap> imageCallback) {
        i_2.a(context).a(thumbnailUrl).j().a().a(DiskCacheStrategy.SOURCE).b(R.mipmap.category_default).a(imageCallback);
    }

    @Override
    public void loadGifImage(@NonNull Fragment context, @NonNull String thumbnailUrl, @NonNull g<com.bumptech.glide.load.resource.c.b> imageCallback) {
        i_2.a(context).a(thumbnailUrl).k().a().a(DiskCacheStrategy.SOURCE).b(R.mipmap.category_default).a(imageCallback);
    }

    @Override
    public void loadResourceImage(@NonNull Fragment context, int resourceId, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        if ("image/gif".equals(options.outMimeType)) {
            i_2.a(context).a(resourceId).k().a(DiskCacheStrategy.SOURCE).b(R.mipmap.category_default).a(imageView);
        } else {
            i_2.a(context).a(resourceId).a().a(DiskCacheStrategy.SOURCE).b(R.mipmap.category_default).a(imageView);
        }
    }

    @Override
    public void clearLoad(@NonNull Fragment context) {
        i_2.a(context).e();
    }

    @Override
    public void clearMemory(@NonNull Context context) {
        i_2.a(context).i();
    }
}
