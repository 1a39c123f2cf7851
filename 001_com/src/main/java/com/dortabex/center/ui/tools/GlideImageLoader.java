package com.dortabex.center.ui.tools;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * How the image picker shows the phone's pictures: through Glide, from the file's path.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(Uri.fromFile(new File(path))).placeholder(R.mipmap.category_default)
                .error(R.mipmap.category_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
