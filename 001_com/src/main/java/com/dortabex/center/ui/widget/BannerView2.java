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
import com.dortabex.center.ui.GameVideoPagerAdapter;
import com.dortabex.center.utils.LogUtils2;

/**
 * The type Banner view 2.
 */
public class BannerView2 extends LinearLayout implements View.OnClickListener {
    /**
     * initView looks up the same pager, dot container and parent ids as BannerView, so
     * community_recommend_banner_view2 must provide them.
     */
    private CustomViewPager viewPager;
    private LinearLayout indicatorContainer;
    private GameVideoPagerAdapter adapter;
    private RelativeLayout parentView;
    private ScalePageTransformer transformer;
    private PageListener pageSelectListener;

    private int imageRadius = 0;
    private boolean infinite = true;

    /**
     * Only 1 shows the indicator; setIndicatorVisibility applies it at once only while the
     * indicator is non-null.
     */
    private int indicatorVisibility = 1;// 0:gone;1:show
    /**
     * -1 means unset.
     */
    private int gravity = -1;
    private int offscreenPageLimit = -1;

    /**
     * Instantiates a new Banner view 2.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public BannerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Instantiates a new Banner view 2.
     *
     * @param context the context
     */
    public BannerView2(Context context) {
        this(context, null, 0);
    }

    /**
     * Instantiates a new Banner view 2.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public BannerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_banner_view2, this);
        viewPager = (CustomViewPager) ViewFinder.find(this, R.id.index_banner_viewpager);
        indicatorContainer = (LinearLayout) ViewFinder.find(this, R.id.ll_circle);
        viewPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px84));
        viewPager.setOffscreenPageLimit(2);
        // The adapter is created here, so setImageRadius always finds one.
        adapter = new GameVideoPagerAdapter(getContext());


        parentView = (RelativeLayout) findViewById(R.id.view_parent);
    }

    /**
     * Sets image radius.
     *
     * @param imageRadius the image radius
     */
    public void setImageRadius(int imageRadius) {
        this.imageRadius = imageRadius;
        if (adapter != null) {
            adapter.onPositionChanged(imageRadius);
        }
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

    private int unselectedBgRes;
    private int selectedBgRes;

    private boolean needCacheView;//adapter是否需要缓存view

    /**
     * Every use is null-checked. While it is null, setIndicatorGravity and setIndicatorVisibility only
     * store their value, and setIndicatorMargin does nothing at all.
     */
    private TransformerIndicator indicator;
    /**
     * Sets the indicator's gravity.
     *
     * @param gravity 设置指示器的位置
     */
    public void setIndicatorGravity(int gravity) {

        // Logs whether the indicator exists, i.e. whether the gravity is applied now or only
        // stored.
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
        // The margin is not stored, so a call while the indicator is null is lost. The layout
        // params must be RelativeLayout.LayoutParams.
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
     * Sets off screen page limit value.
     *
     * @param offscreenPageLimit the offscreen page limit
     */
    public void setOffscreenPageLimitValue(int offscreenPageLimit) {
        this.offscreenPageLimit = offscreenPageLimit;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so the bus holds this view only while it
        // is attached.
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
     * 设置父布局的高度
     * @param height the height
     */
    public void setViewHeight(int height) {
        ViewGroup.LayoutParams params = parentView.getLayoutParams();
        params.height = height;
        // A height of exactly 1 px counts as hidden: the area keeps its place but turns fully
        // transparent. Any other height restores full opacity.
        if (height ==1){
            parentView.setAlpha(0f);
        }else{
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
     * 设置是否自动播放
     * @param isAutoPlay the is auto play
     */
    public void setAutoPlay(boolean isAutoPlay) {
        // The null check covers a pager cleared through setmViewPager; setNestParent and
        // setCurrentItem have no such check.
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
     * 设置是否可以触摸左右滑动
     * @param isTouchScrollAble the is touch scroll able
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
        // A raw pager position, passed on unchanged.
        viewPager.setCurrentItem(item);
    }

    /**
     * Sets unselected bg res.
     *
     * @param res the res
     */
    public void setmUnSelectedBgRes(int res) {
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
    public void setOnPageListener(PageListener pageListener) {
        this.pageSelectListener = pageListener;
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
        // Only the field changes; the new pager gets no adapter or settings, and later calls act
        // on it alone.
        this.viewPager = viewPager;
    }

    public interface PageListener {

    }

}
