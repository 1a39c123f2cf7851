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
 * The type Banner item view 1.
 *
 * @param <T> the type parameter
 */
public class BannerItemView1<T> extends RelativeLayout implements View.OnClickListener {

    /**
     * Filled in by initView. Only setAutoPlay checks it for null, so banner_itemview1 must contain
     * index_banner_view as a BannerView1.
     */
    private BannerView1<T> bannerView;

    /**
     * Instantiates a new Banner item view 1.
     *
     * @param context the context
     */
    public BannerItemView1(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new Banner item view 1.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BannerItemView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new Banner item view 1.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BannerItemView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All constructors funnel here, so the layout is inflated once, after the superclass is
        // set up.
        initView();

    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.banner_itemview1, this);
        bannerView = (BannerView1) findViewById(R.id.index_banner_view);
    }

    /**
     * BannerView1 ignores a null or empty list and keeps the previous pages.
     */
    public void setData(List<T> items, BannerBinder itemBinder) {
        bannerView.setData(items, itemBinder);
    }

    public void setNestParent(ViewGroup parent) {
        bannerView.setNestParent(parent);
    }

    /**
     * Unlike BannerView, a height of 1 here does not hide the banner; only the height changes.
     */
    public void setViewHeight(int height) {
        bannerView.setViewHeight(height);
    }

    public void setAutoPlay(boolean isAutoPlay) {
        if (bannerView != null) {
            bannerView.setAutoPlay(isAutoPlay);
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
