package com.dortabex.center.ui.adapter.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of tab pages given as a title, a fragment class and its arguments; each page is created
 * from its class when the pager first shows it.
 */
public class DownloadPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<String> titles = new ArrayList<>();
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<Bundle> arguments = new ArrayList<>();

    public DownloadPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    public void addFragment(String title, Class<?> clss, Bundle args) {
        titles.add(title);
        classes.add(clss);
        arguments.add(args);
        notifyDataSetChanged();
    }

    /**
     * Drops every page, e.g. when the host is destroyed.
     */
    public void release() {
        titles.clear();
        classes.clear();
        arguments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(context, classes.get(position).getName(), arguments.get(position));
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
