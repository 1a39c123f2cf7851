/*
 * Shows a banner carousel for the recommend page: a CustomViewPager driven by BannerPagerAdapter2,
 * a TransformerIndicator, a row of dots built by CommunityRecommendBannerIndicator, and a blurred
 * copy of the first banner as background. initView wires the pager once. setData rebinds
 * everything for each new list. The view registers with the event bus while attached and
 * unregisters when detached.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityRecommendBannerBean;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.BannerPagerAdapter2;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 推荐页面的Banner图
 */
public class CommunityRecommendBannerView extends LinearLayout implements View.OnClickListener {

    private CustomViewPager viewPager;
    private BannerPagerAdapter2 pagerAdapter;
    /**
     * The last non-empty list given to setData. setupPager sizes the pager from it, so it must be
     * assigned before setupPager runs.
     */
    private List<CommunityRecommendBannerBean> bannerList;
    private CommunityRecommendBannerIndicator dotAdapter;
    private ImageView bgImage;
    private LinearLayout indicatorLayout;

    public CommunityRecommendBannerView(Context context) {
        this(context, null, 0);
    }

    public CommunityRecommendBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityRecommendBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_banner_view, this);
        this.viewPager = ViewFinder.findView(this, R.id.index_banner_viewpager);
        this.bgImage = ViewFinder.findView(this, R.id.iv_banner_bg);
        this.indicatorLayout = ViewFinder.findView(this, R.id.ll_circle);
        //设置左右两个Itemview显示的间距
        viewPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px84));
        //设置相临界上下的itemview不会被回收
        viewPager.setOffscreenPageLimit(2);
        // The adapter is created once and reused; setData only swaps its banners.
        pagerAdapter = new BannerPagerAdapter2(getContext());
    }

    public void setData(List<CommunityRecommendBannerBean> recommendBannerList) {
        // A null or empty list is ignored, and the previous banners stay shown.
        if (recommendBannerList == null || recommendBannerList.size() == 0) {
            return;
        }
        this.bannerList = recommendBannerList;
        viewPager.setAdapterAndCount(pagerAdapter, bannerList.size());
        setupPager();

        // TransformerIndicator gets the real banner count and follows viewPager's page changes.
        TransformerIndicator indicator = (TransformerIndicator) findViewById(R.id.indicator);
        indicator.setIndicatorCount(bannerList.size());
        indicator.setViewPager(viewPager);
        // Old dots are cleared before a new CommunityRecommendBannerIndicator is given the layout.
        indicatorLayout.removeAllViews();
        dotAdapter = new CommunityRecommendBannerIndicator(getContext(), indicatorLayout, bannerList);
        // Banners reach the adapter only after the pager and indicators are set up;
        // notifyDataSetChanged then refreshes the pages.
        pagerAdapter.setBanners(recommendBannerList);
        pagerAdapter.notifyDataSetChanged();
        // The background is the first banner's image blurred with BlurTransformation, falling back
        // to banner_default if loading fails.
        Glide.with(getContext()).load(recommendBannerList.get(0).getImgUrl()).bitmapTransform(new Transformation[]{new BlurTransformation(getContext())})
                .error(R.mipmap.banner_default)
                .into(bgImage);
        // Starts near the middle of the adapter's range, on a position that is a multiple of the
        // banner count. Example: if getCount() returned 1000 with 3 banners, 500 - 500 % 3 = 498,
        // which is a multiple of 3.
        viewPager.setCurrentItem(pagerAdapter.getCount() / 2 - pagerAdapter.getCount() / 2 % bannerList.size());
    }

    private void setupPager() {
        viewPager.setAdapterAndCount(pagerAdapter, bannerList.size());
        // Replaces the limit of 2 set in initView with half the banner count, rounded down: 5
        // banners give 2, 3 give 1, and a single banner gives 0.
        viewPager.setOffscreenPageLimit(bannerList.size() >> 1);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register and unregister are paired with attach and detach, so the bus holds this view
        // only while it is in a window. Unregister runs before super.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Hands the enclosing scroll container to the pager.
     */
    public void setNestParent(ViewGroup nestScrollView) {
        viewPager.setNestParent(nestScrollView);
    }
    
}
