/*
 * Feeds a fixed list of page views to a ViewPager and wraps positions back onto that list, so two
 * or more pages can be scrolled round without end. The views are reused rather than rebuilt, so
 * each one is detached from any old parent before the pager adds it.
 */
package com.dortabex.center.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter4 extends PagerAdapter {
    private List<View> pages = new ArrayList<>();

    public BannerPagerAdapter4(List<View> pages) {
        this.pages = pages;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Positions run far past the list, so modulo maps them back; with 3 pages, position 7
        // shows page 1.
        View view = pages.get(position % pages.size());
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Zero or one page reports its real size, so a single banner does not scroll onto itself.
        if (pages.size() == 0 || pages.size() == 1) {
            return pages.size();
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on each data change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
