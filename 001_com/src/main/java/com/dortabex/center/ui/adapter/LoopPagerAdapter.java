/*
 * Pages through a list of items in a ViewPager and repeats them without end, reporting a huge
 * count and mapping each page position back onto the list with a modulo. Each page is inflated
 * from layoutId and filled by the BannerBinder.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.ui.adapter.BannerBinder;

import java.util.List;

public class LoopPagerAdapter<T> extends PagerAdapter {
	private Context context;
	List<T> items;

	private int layoutId;
	private BannerBinder itemListener;

	private int index = 0;
	/**
	 * Nothing in this class changes it, so getCount returns Integer.MAX_VALUE whenever there are
	 * items.
	 */
	private boolean loop = true;//是否为无限循环

	public LoopPagerAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		if (!loop) {
			if (items==null||items.size()==0)
				return 0;
			return items.size();
		} else {
			if (items==null||items.size()==0)
				return 0;
			// Reported as Integer.MAX_VALUE so the pager can keep scrolling; instantiateItem folds
			// each position back onto the list.
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Wraps the pager position onto the list; for example, with 3 items position 7 gives index
		// 1. The binder still receives the unwrapped position.
		final int realpos = position % items.size();
		final T item = items.get(realpos);
		final View view = View.inflate(context, layoutId, null);
		if(itemListener != null) {
			itemListener.bind(view, position, item);
		}

		container.addView(view);
		return view;
	}



	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, since
		// pages carry no stable identity.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
