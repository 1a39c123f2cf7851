/*
 * Pages through prebuilt views, adding a view to the ViewPager when its page is created and
 * removing it when the page is destroyed.
 */
package com.dortabex.center.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter{
	
	private ArrayList<View> views;
	private String titles[];
	
	public ViewPagerAdapter(ArrayList<View> pageViews, String titles[]) {
		views = pageViews;
		this.titles = titles;
	}
	
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return views.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must have at least as many entries as views.
		return titles[position];		
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view ==(object);
	}

	
}
