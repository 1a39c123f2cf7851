package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityRecommendBannerBean;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.BannerPagerAdapter;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

/**
 * The type Banner view.
 *
 * @param <T> the type parameter
 * @Banner图---可自定义指示器位置，是否为无限滚动
 */
public class BannerView<T> extends LinearLayout implements View.OnClickListener {
    /**
     * The views below are bound once in configurePagerInit. Items, dotIndicator and indicator are
     * replaced on every setDataAt call with a non-empty list.
     */
    private CustomViewPager viewPager;
    private LinearLayout indicatorContainer;
    private BannerPagerAdapter<T> adapter;
    private RelativeLayout parentView;
    private List<T> items;
    private DotIndicator<T> dotIndicator;
    private ScalePageTransformer transformer;
    private PageSelectListener pageSelectListener;

    private int imageRadius = 0;
    /**
     * Only setDataAt reads this, so setInfinite must come before setData to take effect.
     */
    private boolean infinite = true;//轮播图是否为无限滑动,true为无限，false为有限

    /**
     * 1 shows the indicator. Any other value hides it at once, but the next setDataAt shows it
     * again when there is more than one item.
     */
    private int indicatorVisibility = 1;// 0:gone;1:show
    /**
     * -1 means unset; setDataAt passes the value to the indicator only when it is something else.
     */
    private int gravity = -1;//指示器位置
    /**
     * A value of 0 or less means unset, and configurePager then uses half the item count; for
     * example, 5 items give 2.
     */
    private int offscreenPageLimit = -1;//预加载页数

    /**
     * Instantiates a new Banner view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configurePagerInit();
    }

    /**
     * Instantiates a new Banner view.
     *
     * @param context the context
     */
    public BannerView(Context context) {
        this(context, null, 0);
    }

    /**
     * Instantiates a new Banner view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void configurePagerInit() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_banner_view, this);
        viewPager = (CustomViewPager) ViewFinder.find(this, R.id.index_banner_viewpager);
        indicatorContainer = (LinearLayout) ViewFinder.find(this, R.id.ll_circle);
        viewPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px84));
        // This is an initial preload limit; configurePager replaces it once data arrives.
        viewPager.setOffscreenPageLimit(2);
        adapter = new BannerPagerAdapter<>(getContext());


        parentView = (RelativeLayout) findViewById(R.id.view_parent);
    }

    /**
     * Sets image radius.
     *
     * @param imageRadius 设置轮播图的每张图片的圆角
     */
    public void setImageRadius(int imageRadius) {
        this.imageRadius = imageRadius;
        // The adapter is created in the constructor, so the radius reaches it even when set before
        // setData.
        if (adapter != null) {
            adapter.setCornerRadius(imageRadius);
        }
    }

    /**
     * 0 means unset; setDataAt then leaves the indicator's own backgrounds.
     */
    private int unselectedBgRes;
    private int selectedBgRes;

    /**
     * Sets data.
     *
     * @param items      the items
     * @param binder the binder
     */
    public void setData(List<T> items, BannerBinder binder) {
        // A layout id of 0 keeps the adapter's default item layout.
        setDataAt(items, 0, binder);
    }

    private boolean needCacheView;//adapter是否需要缓存view

    private TransformerIndicator indicator, customIndicator;

    /**
     * Sets data at.
     *
     * @param items      the items
     * @param layoutResId the layout res id
     * @param binder the binder
     */
    public void setDataAt(List<T> items, int layoutResId, final BannerBinder binder) {
        // A null or empty list returns before anything changes, so the old items, pages and
        // indicator remain.
        if (items == null || items.size() == 0) {
            return;
        }
        this.items = items;

        // Infinite mode and view caching are pushed to the adapter before the pager receives it
        // and before its count is read below.
        adapter.setInfinite(infinite);
        adapter.setRecycleViews(needCacheView);

        viewPager.setAdapterAndCount(adapter, items.size());
        configurePager();


        // The inflated indicator is looked up afresh on each call. A custom one from
        // setTransformerIndicator replaces it and the inflated one is hidden, so
        // setTransformerIndicator must be called before setData.
        indicator = (TransformerIndicator) findViewById(R.id.indicator);
        if (customIndicator != null) {
            indicator.setVisibility(GONE);
            indicator = customIndicator;
        }
        // Backgrounds from setmUnSelectedBgRes and setmSelectedBgRes reach the indicator only
        // here.
        if (unselectedBgRes != 0) {
            indicator.setmUnSelectedBgRes(unselectedBgRes);
        }
        if (selectedBgRes != 0) {
            indicator.setmSelectedBgRes(selectedBgRes);
        }
        indicator.setIndicatorCount(items.size());
        indicator.setViewPager(viewPager);

        if (gravity != -1) {
            indicator.setIndicatorGravity(gravity);
        }
        if (indicatorVisibility != 1) {
            if (items.size() > 1) {
                indicator.setVisibility(VISIBLE);
            } else {
                indicator.setVisibility(GONE);
            }
        }


        // Old dots are removed first so that repeated setData calls don't add a second row.
        indicatorContainer.removeAllViews();
        dotIndicator = new DotIndicator<>(getContext(), indicatorContainer, items);

        // Items and layout are set before notifyDataSetChanged so the rebuilt pages use the new
        // data.
        adapter.setItems(items);
        if (layoutResId != 0) {
            adapter.setLayoutResId(layoutResId);
        }
        adapter.notifyDataSetChanged();
        //设置当前item
        if (infinite){
            // The pager starts near the middle of the adapter's range, rounded down to a multiple
            // of the item count, so the first item shows with room to swipe both ways; a count of
            // 1000 with 3 items gives 500 - 2 = 498.
            viewPager.setCurrentItem(adapter.getCount() / 2 - (adapter.getCount() / 2) % items.size());
        }else{
            viewPager.setCurrentItem(0);
        }

        // Wrapping the binder lets a null binder pass. The method's own <T> shadows the class's T,
        // so the item arrives untyped.
        adapter.setItemListener(new BannerBinder() {
            @Override
            public <T> void bind(View view, int position, T item) {
                if (binder != null) {
                    binder.bind(view, position, item);
                }
            }
        });


        // This replaces any listener from an earlier setData. The position is the raw pager
        // position and can exceed the item count in infinite mode, so take it modulo the item
        // count to find the item.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageSelectListener != null) {
                    pageSelectListener.onPageSelected2(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Sets infinite.
     *
     * @param infinite the infinite
     */
    public void setInfinite(boolean infinite){
        this.infinite=infinite;
    }

    /**
     * Sets need cache view.
     *
     * @param needCacheView the need cache view
     */
    public void setNeedCacheView(boolean needCacheView){
        this.needCacheView=needCacheView;
    }

    /**
     * Gets page count.
     *
     * @return the page count
     */
    public int getPageCount() {
        // Returns the adapter's page count, not the item count.
        return adapter.getCount();
    }

    /**
     * Sets the indicator's gravity.
     *
     * @param gravity 设置指示器的位置
     */
    public void setIndicatorGravity(int gravity) {

        // Before setData the gravity is only stored and later applied by setDataAt; afterwards it
        // goes straight to the indicator.
        LogUtils2.logDebug("gravity", (indicator != null) + "");
        this.gravity = gravity;
        if (indicator != null) {
            indicator.setIndicatorGravity(gravity);
        }
    }

    /**
     * Sets indicator margin.
     *
     * @param right the right
     */
    public void setIndicatorMargin(int right) {
        // Before setDataAt has assigned the indicator, the margin is dropped, not stored. The
        // indicator's layout params must be RelativeLayout.LayoutParams.
        if (indicator != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            lp.rightMargin = right;
            indicator.setLayoutParams(lp);
        }

    }

    /**
     * Sets indicator visibility.
     *
     * @param visibility the visibility
     */
    public void setIndicatorVisibility(int visibility) {
        this.indicatorVisibility = visibility;
        if (indicator != null) {
            if (visibility == 1) {
                indicator.setVisibility(VISIBLE);

            } else {
                indicator.setVisibility(GONE);
            }
        }
    }

    /**
     * Track current item.
     */
    public void trackCurrentItem() {
        // Before the first non-empty setData there are no items, so nothing is tracked.
        if (viewPager == null || items == null) {
            return;
        }
        int index = viewPager.getCurrentItem();
        // Pager positions wrap around the items, so the modulo maps, for example, position 499
        // with 3 items to item 1.
        T t = items.get(index % items.size());
        if (t instanceof CommunityRecommendBannerBean) {
            CommunityRecommendBannerBean bean = (CommunityRecommendBannerBean) items.get(index % items.size());
            String url = bean.getImgUrl();
        }

    }

    private void configurePager() {
        // Sets the same adapter and count that setDataAt set just before.
        viewPager.setAdapterAndCount(adapter, items.size());
        if (offscreenPageLimit > 0) {
            viewPager.setOffscreenPageLimit(offscreenPageLimit);
        } else {
            viewPager.setOffscreenPageLimit(items.size() / 2);
        }

    }

    /**
     * Sets offscreen page limit value.
     *
     * @param value the value
     */
    public void setOffscreenPageLimitValue(int value) {
        this.offscreenPageLimit = value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach pairs with unregistering on detach, so the bus holds this view
        // only while it is attached to a window.
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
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
     * @param height 设置父布局的高度
     */
    public void setViewHeight(int height) {
        ViewGroup.LayoutParams params = parentView.getLayoutParams();
        params.height = height;
        // A height of exactly 1 px counts as hidden: the area keeps its place but is fully
        // transparent. Any other height makes it opaque again.
        if (height == 1) {
            parentView.setAlpha(0f);
        } else {
            parentView.setAlpha(1f);
        }
        parentView.setLayoutParams(params);
    }

    /**
     * Sets view pager bottom margin.
     *
     * @param bottom the bottom
     */
    public void setViewPagerBottomMargin(int bottom) {
        // Throws ClassCastException unless the pager's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.bottomMargin = bottom;
        viewPager.setLayoutParams(params);
    }

    /**
     * Sets view pager bg.
     *
     * @param resId the res id
     */
    public void setViewPagerBg(int resId) {
        viewPager.setBackgroundResource(resId);
    }

    /**
     * Sets view pager pd.
     *
     * @param dimen the dimen
     */
    public void setViewPagerPd(int dimen) {
        viewPager.setPadding(dimen, dimen, dimen, dimen);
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

    /**
     * Sets continue.
     *
     * @param isContinue the is continue
     */
    public void setContinue(boolean isContinue) {
        if (viewPager != null) {
            viewPager.setContinue(isContinue);
        }
    }

    /**
     * Sets touch scroll able.
     *
     * @param isTouchScrollAble 设置是否可以触摸左右滑动
     */
    public void setTouchScrollAble(boolean isTouchScrollAble) {
        if (viewPager != null) {
            viewPager.setTouchScrollAble(isTouchScrollAble);
        }
    }

    /**
     * Sets current item.
     *
     * @param item the item
     */
    public void setCurrentItem(int item) {
        // This takes a raw pager position; in infinite mode 0 is the far left end, not the start
        // page chosen by setDataAt.
        viewPager.setCurrentItem(item);
    }

    /**
     * Sets unselected bg res.
     *
     * @param res the res
     */
    public void setmUnSelectedBgRes(int res) {
        // Only stored here; it takes effect at the next setData.
        this.unselectedBgRes = res;
    }

    /**
     * Sets selected bg res.
     *
     * @param res the res
     */
    public void setmSelectedBgRes(int res) {
        this.selectedBgRes = res;
    }

    /**
     * Sets on page listener.
     *
     * @param pageListener the page listener
     */
    public void setOnPageListener(PageSelectListener pageListener) {
        this.pageSelectListener = pageListener;
    }

    /**
     * Sets transformer indicator.
     *
     * @param indicator the indicator
     */
    public void setTransformerIndicator(TransformerIndicator indicator) {
        this.customIndicator = indicator;
    }

    /**
     * Sets transformer.
     *
     * @param transformer the transformer
     */
    public void setTransformer(ScalePageTransformer transformer) {
        this.transformer = transformer;
    }

    /**
     * Gets m view pager.
     *
     * @return the m view pager
     */
    public CustomViewPager getmViewPager() {
        return viewPager;
    }

    /**
     * Sets m view pager.
     *
     * @param viewPager the view pager
     */
    public void setmViewPager(CustomViewPager viewPager) {
        // Only the field changes; the new pager gets no adapter or listener until the next
        // setData.
        this.viewPager = viewPager;
    }

    /**
     * The interface Page select listener.
     */
    public interface PageSelectListener {
        /**
         * On page selected 2.
         *
         * @param position the position
         */
        void onPageSelected2(int position);

    }

}
