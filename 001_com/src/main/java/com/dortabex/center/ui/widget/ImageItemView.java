/*
 * Displays one image item: it inflates a layout holding a rounded image view and loads an
 * ImageBean's theme image into it with rounded corners.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.ImageBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.GlideUtils;

public class ImageItemView extends LinearLayout{

    private RoundImageView imageView;

    private ImageBean imageBean;

    public ImageItemView(Context context) {
        // Both shorter constructors chain to the three-argument one, so initView runs exactly
        // once.
        this(context,null);
    }

    public ImageItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ImageItemView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
       LayoutInflater.from(getContext()).inflate(R.layout.item_image, this);
       imageView = ViewFinder.findView(this,R.id.iv_index_image);
    }

    public void setData(ImageBean bean){
        // A null bean is ignored, leaving the previously loaded image in place.
        if (bean != null){
            this.imageBean =  bean;
            // Loads with a corner radius of 30 and a transparent placeholder.
            GlideUtils.loadRoundedImage(imageView,bean.getThemeImage(),30,R.drawable.bg_00000000);
        }
    }



}
