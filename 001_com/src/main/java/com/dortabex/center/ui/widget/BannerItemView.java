package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.ui.adapter.BannerBinder;

import java.util.List;

/**
 * The type Banner item view.
 *
 * @param <T> the type parameter
 */
public class BannerItemView<T> extends RelativeLayout implements View.OnClickListener {
    /**
     * Filled in by initView from the inflated layout. setData, setNestParent, setViewHeight,
     * setImageRadius and setIndicatorGravity use it without a null check, so banner_itemview must contain
     * index_banner_view as a BannerView.
     */
    private BannerView<T> bannerView;

    /**
     * Instantiates a new Banner item view.
     *
     * @param context the context
     */
    public BannerItemView(Context context) {
        // Every constructor ends in the three-argument one, so initView runs exactly once however
        // the view is created.
        this(context, null);
    }

    /**
     * Instantiates a new Banner item view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BannerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Banner item view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BannerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children here, which is what lets
        // findViewById below find the banner.
        LayoutInflater.from(getContext()).inflate(R.layout.banner_itemview, this);
        bannerView = (BannerView) findViewById(R.id.index_banner_view);
    }

    /**
     * BannerView ignores a null or empty list and keeps the previous pages.
     */
    public void setData(List<T> items, BannerBinder itemBinder) {
        bannerView.setData(items, itemBinder);
    }

    public void setNestParent(ViewGroup parent) {
        bannerView.setNestParent(parent);
    }

    public void setViewHeight(int height) {
        bannerView.setViewHeight(height);
    }

    public void setImageRadius(int imageRadius) {
        bannerView.setImageRadius(imageRadius);
    }

    /**
     * Sets the indicator's gravity.
     *
     * @param gravity 设置指示器的位置
     */
    public void setIndicatorGravity(int gravity) {
        bannerView.setIndicatorGravity(gravity);
    }

    /**
     * Sets auto play.
     *
     * @param isAutoPlay 设置是否自动播放
     */
    public void setAutoPlay(boolean isAutoPlay) {
        if (bannerView != null) {
            bannerView.setAutoPlay(isAutoPlay);
        }
    }

    /**
     * Track current item.
     */
    public void trackCurrentItem() {
        if (bannerView != null) {
            bannerView.trackCurrentItem();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
