/*
 * Supplies inline images to Html.fromHtml for a TextView, loading each source asynchronously.
 * getDrawable returns an empty placeholder at once. The load callback fills that placeholder and
 * re-sets the text so the span is measured again.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortabex.center.R;

/**
 * desc： 富文本图文混排
 */

public class HtmlImageGetter implements Html.ImageGetter {
    private Context context;
    private TextView textView;
    public HtmlImageGetter(TextView tv, Context context) {
        this.context = context;
        this.textView = tv;
    }
    @Override
    public Drawable getDrawable(String source) {
        // Level 0 has no drawable and zero bounds, so nothing is drawn until level 1 is added and
        // selected.
        final LevelListDrawable levelListDrawable = new LevelListDrawable();
        Glide.with(context).load(source).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                    levelListDrawable.addLevel(1, 1, bitmapDrawable);
                    int px15 = context.getResources().getDimensionPixelSize(R.dimen.px15);
                    int px25 = context.getResources().getDimensionPixelSize(R.dimen.px25);
                    int px40 = context.getResources().getDimensionPixelSize(R.dimen.px40);

                    // The bounds are px40 wide and run from px25 above the drawing origin to px15
                    // below it, which raises the image relative to the line. With 15, 25 and 40
                    // pixels, the box is 40 by 40.
                    levelListDrawable.setBounds(0, -px25, px40, px15);
                    levelListDrawable.setLevel(1);
                    textView.invalidate();// 图片刷新
                    // invalidate alone would keep the old zero-size span. Re-setting the same text
                    // makes the TextView lay out its spans again with the new bounds.
                    textView.setText(textView.getText());
                }
            }
        });
        return levelListDrawable;
    }
}
