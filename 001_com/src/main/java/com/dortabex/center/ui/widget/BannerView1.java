/*
 * Shows a list of items as swipeable banner pages. initView inflates the layout and keeps the
 * pager, indicator row and parent container. setData then gives the list to a BannerPager3Adapter,
 * sizes the TransformerIndicator and dot row to the item count, and moves the pager to a start
 * page. The caller's BannerBinder gets each page view through a wrapper listener. The view is
 * registered on the event bus only while it is attached to a window.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.BannerPager3Adapter;
import com.dortabex.center.ui.adapter.BannerBinder;

import java.util.List;

/**
 * The type Banner view 1.
 *
 * @param <T> the type parameter
 */
public class BannerView1<T> extends LinearLayout implements View.OnClickListener {

    private CustomViewPager viewPager;
    private LinearLayout indicatorContainer;
    private BannerPager3Adapter<T> adapter;
    private RelativeLayout parentView;
    /**
     * Stays null until setData receives a non-empty list. configurePager reads its size.
     */
    private List<T> items;
    private DotIndicator<T> dotIndicator;

    /**
     * Instantiates a new Banner view 1.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BannerView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Instantiates a new Banner view 1.
     *
     * @param context the context
     */
    public BannerView1(Context context) {
        this(context, null, 0);
    }

    /**
     * Instantiates a new Banner view 1.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BannerView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_banner_view, this);
        viewPager = (CustomViewPager) ViewFinder.find(this, R.id.index_banner_viewpager);
        indicatorContainer = (LinearLayout) ViewFinder.find(this, R.id.ll_circle);
        viewPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px84));
        // Placeholder limit. configurePager replaces it with half the item count on each setData.
        viewPager.setOffscreenPageLimit(2);
        adapter = new BannerPager3Adapter<>(getContext());


        parentView = (RelativeLayout) findViewById(R.id.view_parent);
    }

    /**
     * Sets data.
     *
     * @param items       the items
     * @param itemBinder the item binder
     */
    public void setData(List<T> items, final BannerBinder itemBinder) {
        // A null or empty list returns before anything changes, so the previous items, indicator
        // and adapter state are kept.
        if (items == null || items.size() == 0) {
            return;
        }
        this.items = items;
        viewPager.setAdapterAndCount(adapter, items.size());
        configurePager();


        TransformerIndicator indicator = (TransformerIndicator) findViewById(R.id.indicator);
        indicator.setIndicatorCount(items.size());
        indicator.setViewPager(viewPager);
        // A single banner gets no indicator, since there is nothing to page between.
        if (items.size() > 1){
            indicator.setVisibility(VISIBLE);
        }else{
            indicator.setVisibility(GONE);
        }


        // Clears old dots first, so that repeated setData calls do not stack dot rows.
        indicatorContainer.removeAllViews();
        dotIndicator = new DotIndicator<>(getContext(), indicatorContainer, items);

        adapter.setItems(items);
        // The start page is half the adapter count rounded down to a multiple of items.size(), so
        // it shows the first item. For example, a count of 1000 with 3 items gives 500 - 500 % 3 =
        // 498, and 498 % 3 = 0.
        adapter.notifyDataSetChanged();
        //设置当前item
        viewPager.setCurrentItem(adapter.getCount() / 2 - (adapter.getCount() / 2) % items.size());

        // Wraps itemBinder so that a null binder is skipped instead of being called.
        adapter.setItemListener(new BannerBinder() {
            @Override
            public <T> void bind(View view, int position, T item) {
                if (itemBinder != null) {
                    itemBinder.bind(view, position, item);
                }
            }
        });
    }

    private void configurePager() {
        viewPager.setAdapterAndCount(adapter, items.size());
        // Integer division: 5 items give 2 and 1 item gives 0. ViewPager treats limits below 1 as
        // 1.
        viewPager.setOffscreenPageLimit(items.size() / 2);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before super, which pairs with the register done after super on attach.
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sets nest parent.
     *
     * @param parent the parent
     */
    public void setNestParent(ViewGroup parent) {
        viewPager.setNestParent(parent);
    }

    /**
     * Sets view height.
     *
     * @param height the height
     */
    public void setViewHeight(int height) {
        // The height is in pixels. Reassigning the params makes the parent lay out again at that
        // height.
        ViewGroup.LayoutParams params = parentView.getLayoutParams();
        params.height = height;
        parentView.setLayoutParams(params);
    }

    /**
     * Sets auto play.
     *
     * @param isAutoPlay 设置是否自动播放
     */
    public void setAutoPlay(boolean isAutoPlay) {
        if (viewPager != null) {
            viewPager.setAutoPlay(isAutoPlay);
        }
    }

}
