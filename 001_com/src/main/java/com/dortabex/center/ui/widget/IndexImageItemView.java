/*
 * Home-page theme tile: the theme image shown rounded in one view and blurred with rounded top
 * corners in another, plus the theme title. Tapping the tile opens the theme's special-area screen
 * using the id and title of the last bound item.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.HomePageBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.GameSpecialAreaActivity;
import com.dortabex.center.utils.GlideUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 首页图片item
 */

public class IndexImageItemView extends LinearLayout {

    private RoundImageView imageView;
    private TextView titleText2;
    private TextView titleText;
    private HomePageBean homeBean;
    private RoundImageView roundImage;

    public IndexImageItemView(Context context) {
        this(context, null, 0);
    }

    public IndexImageItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexImageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_index_image, this);
        titleText = ViewFinder.findView(this, R.id.tv_title);
        imageView = ViewFinder.findView(this, R.id.iv_index_image);
        roundImage = ViewFinder.findView(this, R.id.image);
        RelativeLayout relativeLayout = ViewFinder.findView(this, R.id.layout);
        // The whole tile is clickable; the listener reads homeBean at click time, so setData must
        // have run before the first tap.
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bound theme's id and title to GameSpecialAreaActivity.
                GameSpecialAreaActivity.start(getContext(), homeBean.getId(), homeBean.getTitle());
            }
        });
        titleText2 = (TextView) findViewById(R.id.titleText);
    }

    public void setData(HomePageBean data) {
        // A null item leaves the previous image, title and click target in place.
        if (data != null) {
            this.homeBean = data;
            // Foreground copy: corner radius 30, with logo_dortabex if the image fails.
            GlideUtils.loadRoundedImage(imageView, data.getThemeImage(), 30, R.mipmap.logo_dortabex);
            // Background copy: blurred with radius 26 and sampling 3, then given 20-pixel rounded
            // corners on the top edge only; the application context means the load is not tied to
            // any screen's lifecycle.
            Glide.with(ZApplication.getAppContext()).load(data.getThemeImage())
                    .bitmapTransform(new Transformation[]{
                            new BlurTransformation(getContext(),26,3),
                    new RoundedCornersTransformation(ZApplication.getAppContext(), 20, 0, RoundedCornersTransformation.CornerType.TOP)})
                    .into(roundImage);
            // The title goes to titleText2, the view found by R.id.titleText.
            titleText2.setText(data.getTitle());
        }
    }
}
