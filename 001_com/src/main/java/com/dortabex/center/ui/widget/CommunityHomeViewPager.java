/*
 * A ViewPager for the community home tabs that passes nearly every call straight to IViewPager and
 * adds only a null check in setData. setData saves the tags in the inherited tagList field and
 * then hands them to IViewPager.setData, so the stored list and the pager's content change
 * together.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.bean.BbsIndexTagEntity;

import java.util.List;

/**
 * 社区首页栏目的ViewPager
 */
public class CommunityHomeViewPager extends IViewPager {

    /**
     * Private and assigned nowhere in this class, so it stays null and setData below hands the
     * tags to the parent alone.
     */
    private TagPagerAdapter pageListener;

    public CommunityHomeViewPager(@NonNull Context context) {
        super(context);
    }

    public CommunityHomeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pass-through overrides like this one keep the parent's behavior unchanged; the adapter
     * returned is the one given to setAdapter.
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
    public void setData(List<BbsIndexTagEntity> tags) {
        // Ignored unless the tags are non-null; the previous tags then stay in place.
        if (tags != null) {
            // tagList is inherited from IViewPager and refers to the same list object that was
            // passed in, not a copy.
            tagList = tags;
            super.setData(tagList);
            if (pageListener != null) {
                pageListener.setTags(tagList);
            }
        }
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, @Nullable ViewPager.PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, @Nullable ViewPager.PageTransformer transformer, int pageLayerType) {
        super.setPageTransformer(reverseDrawingOrder, transformer, pageLayerType);
    }

    /**
     * The offscreen limit and page margin getters and setters defer to ViewPager's own handling.
     */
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
    public void addOnPageChangeListener(@NonNull ViewPager.OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
    }

    /**
     * Child views are added through ViewPager's own addView handling.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }
}
