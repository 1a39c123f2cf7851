/*
 * Pages a fixed list of fragments with matching titles inside a ViewPager.
 */
package com.dortabex.center.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private List<String> titles;

    public TabFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments,
                                   List<String> titles) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from titles, so fragments must hold at least as many entries, or getItem
        // throws for the extra positions.
        return titles.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells ViewPager that every current page is gone, so after
        // notifyDataSetChanged all pages are removed and instantiated again instead of kept.
        return PagerAdapter.POSITION_NONE;
    }
}
