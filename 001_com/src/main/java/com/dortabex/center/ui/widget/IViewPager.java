/*
 * An abstract ViewPager base that holds the tag list, fragment manager and floating image view for
 * subclasses. The tag list is written both by setData and by the inner TagPagerAdapter's setTags,
 * and only setTags refreshes the pages. Most overrides pass straight to ViewPager, so paging
 * behaves as in the library.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortabex.center.bean.BbsIndexTagEntity;
import com.dortabex.center.ui.adapter.BasePagerAdapter;
import com.dortabex.center.ui.fragment.CommunityFollowFragment;
import com.dortabex.center.ui.fragment.CommunityRecommendFragment;

import java.util.List;

public abstract class IViewPager extends ViewPager {

    /**
     * It is not assigned here, so getFragmentManager returns null unless a subclass sets it.
     */
    protected FragmentManager fragmentManager;

    protected List<BbsIndexTagEntity> tagList;

    /**
     * It is static, so one value is shared by every instance and subclass.
     */
    protected static int initialPage  = 1;

    protected ImageView floatImageView;

    public IViewPager(@NonNull Context context) {
        super(context);
    }

    public IViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * It replaces the list without notifying any adapter, so pages shown already do not refresh;
     * setTags does notify.
     */
    public void setData(List<BbsIndexTagEntity> data) {
        this.tagList = data;
    }


    /**
     * As an inner class it writes the enclosing pager's tagList, so it can only be created through
     * a pager instance.
     */
    class TagPagerAdapter extends BasePagerAdapter {
        /**
         * The tags become the pager's list and the pages are asked to refresh.
         */
        void setTags(List<BbsIndexTagEntity> tags) {
            tagList = tags;
            notifyDataSetChanged();
        }
    }



    /**
     * This override and the ones down to addView only call the ViewPager implementation.
     */
    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, @Nullable PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, @Nullable PageTransformer transformer, int pageLayoutMode) {
        super.setPageTransformer(reverseDrawingOrder, transformer, pageLayoutMode);
    }

    @Override
    public int getOffscreenPageLimit() {
        return super.getOffscreenPageLimit();
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        super.setOffscreenPageLimit(limit);
    }

    @Override
    public void setPageMargin(int marginPixels) {
        super.setPageMargin(marginPixels);
    }

    @Override
    public int getPageMargin() {
        return super.getPageMargin();
    }

    @Override
    public void setPageMarginDrawable(@Nullable Drawable d) {
        super.setPageMarginDrawable(d);
    }

    @Override
    public void setPageMarginDrawable(int resId) {
        super.setPageMarginDrawable(resId);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }
    /**
     * Each call builds a new fragment through newInstance, and none is cached.
     */
    private CommunityFollowFragment getFragment1(){
      return CommunityFollowFragment.newInstance();
    }
    private CommunityRecommendFragment getFragment2(){
        return CommunityRecommendFragment.newInstance();
    }

    /**
     * It returns null unless a subclass has assigned the view.
     */
    public ImageView getFloatImageView() {
        return floatImageView;
    }
}
