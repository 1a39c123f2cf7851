/*
 * Home-page top banner: a pager that loops over the banners, a row of indicator dots, and a
 * blurred copy of the first banner's image behind the pager. The layout is inflated once and one
 * adapter is kept, which each setData call refills. While attached, the view listens on the event
 * bus, and lifecycle events switch the pager's auto-play on or off.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DimenRes;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.bean.BannerBean;
import com.dortabex.center.business.otto.ActivityLifecycleChangeEvent;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.BannerPagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 首页banner
 */

public class IndexBannerView extends LinearLayout implements View.OnClickListener {
    private CustomViewPager viewPager;
    private BannerPagerAdapter adapter;
    private LinearLayout circleLayout;
    private ImageView bgImage;
    public Map<String, Bitmap> bitmapCache = new HashMap<>();

    public IndexBannerView(Context context) {
        this(context, null, 0);
    }

    public IndexBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_index_banner_view, this);
        viewPager = ViewFinder.findView(this, R.id.index_banner_viewpager);
        bgImage = ViewFinder.findView(this, R.id.iv_banner_bg);
        circleLayout = ViewFinder.findView(this, R.id.ll_circle);
        getDimenPixel(R.dimen.px233);
        getDimenPixel(R.dimen.px68);
        viewPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px84));
        // Starting value before any data arrives; setData replaces it with a limit based on the
        // banner count.
        viewPager.setOffscreenPageLimit(2);
        // One adapter serves the view's whole lifetime: setData swaps its banners rather than
        // building a new adapter.
        adapter = new BannerPagerAdapter(getContext());
    }

    /**
     * Shows the home banners, starting near the middle of the endless pager on the first banner.
     * A null or empty list keeps the previous banners. The blurred background comes from the
     * first banner and is loaded for the fragment's lifetime.
     */
    public void setData(Fragment fragment, List<BannerBean> bannerList) {
        if (bannerList == null || bannerList.size() == 0) {
            return;
        }
        adapter.setBanners(bannerList);
        // The pager gets the real banner count along with the adapter, whose own count is used
        // below as a larger virtual range.
        viewPager.setAdapterAndCount(adapter, bannerList.size());
        // Halves the banner count with a shift to set how many pages stay built off screen: 5
        // banners give 2, 7 give 3.
        viewPager.setOffscreenPageLimit(bannerList.size() >> 1);
        // Old dots must be cleared first, or every refresh would add another row; the new
        // indicator is built on the emptied layout and is not stored.
        circleLayout.removeAllViews();
        new BannerIndicator(getContext(), circleLayout, bannerList);
        adapter.notifyDataSetChanged();
        // The load is bound to the fragment, so Glide stops it with the fragment; a failed load
        // shows banner_default behind the pager instead.
        Glide.with(fragment).load(bannerList.get(0).getPhotourl()).bitmapTransform(new Transformation[]{new BlurTransformation(getContext())})
                .error(R.mipmap.banner_default)
                .into(bgImage);
        // Picks a page near the middle whose index is a multiple of the banner count, so it shows
        // banner 0. Example: if getCount() is 1000 with 3 banners, 500 - 500 % 3 = 498, and 498 %
        // 3 = 0.
        viewPager.setCurrentItem(adapter.getCount() / 2 - adapter.getCount() / 2 % bannerList.size());
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached means lifecycle events reach the view only while it is
        // on screen.
        BusProvider.register(this);
    }
    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the super call so no event arrives during or after detaching.
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Passes the enclosing scrolling layout to the pager.
     */
    public void setNestParent(ViewGroup layout) {
        viewPager.setNestParent(layout);
    }
    private Context context;

    private int getDimenPixel(@DimenRes int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }
    @Subscribe
    public void reshreshViewpage(ActivityLifecycleChangeEvent event) {
        if (viewPager != null) {
            int state = event.getState();
            if (state == 1) {
                viewPager.setAutoPlay(true);
            } else if (state == 2) {
                viewPager.setAutoPlay(false);
            }
        }
    }
}
