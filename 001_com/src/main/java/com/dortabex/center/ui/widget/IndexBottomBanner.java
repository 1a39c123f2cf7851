/*
 * Home page's bottom banner strip: a looping pager with a row of dots kept in step with the
 * visible page. Each setData call builds a fresh adapter and indicator and swaps out the pager's
 * page listener. The view is registered on the event bus only while it is attached to a window.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.BottomBannerBean;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.BannerPagerAdapter;

import java.util.List;

public class IndexBottomBanner extends LinearLayout implements View.OnClickListener {

    private CustomViewPager viewPager;
    private LinearLayout circleLayout;

    public IndexBottomBanner(Context context) {
        this(context, null, 0);
    }

    public IndexBottomBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBottomBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout and finds the pager and dot row; unlike the top banner, no paging
     * settings are applied here.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.indexbottonbanner, this);
        viewPager = ViewFinder.findView(this, R.id.index_banner_viewpager);
        circleLayout = ViewFinder.findView(this, R.id.ll_circle);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }
    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Shows the home page's bottom banners (row type "5"). They open their targets like the top
     * banners, from the fragment's activity. The dot under the current page is highlighted. A null
     * or empty list keeps the previous banners.
     */
    public void setData(Fragment fragment, final List<BottomBannerBean> bannerList) {
        if (bannerList == null || bannerList.size() == 0) {
            return;
        }
        // A new adapter is made per call from the fragment's activity, so it must be called while
        // the fragment is attached.
        BannerPagerAdapter adapter = new BannerPagerAdapter(fragment.getActivity());
        adapter.setBanners(bannerList);
        viewPager.setAdapterAndCount(adapter, bannerList.size());
        circleLayout.removeAllViews();
        final BottomBannerIndicator indicator = new BottomBannerIndicator(getContext(), circleLayout, bannerList);
        // Clearing first keeps one listener per pager; without it, each refresh would add another
        // listener still pointing at an older indicator.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the pager's virtual position back to a banner index: with 3 banners,
                // position 498 gives dot 0 and 499 gives dot 1.
                indicator.selectDot(position % bannerList.size());
            }
        });
        adapter.notifyDataSetChanged();
        // Starts near the middle on an index divisible by the banner count, so the first banner
        // shows and the pager can scroll either way.
        viewPager.setCurrentItem(adapter.getCount() / 2 - adapter.getCount() / 2 % bannerList.size());
    }

    @Override
    public void onClick(View v) {

    }
}
