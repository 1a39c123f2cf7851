/*
 * Feeds a ViewPager an endlessly looping banner. With at least one item, getCount reports
 * Integer.MAX_VALUE and each position is folded onto an item by modulo. Every page inflates
 * item_banner_pager3 anew and is passed to the optional BannerBinder. Returning POSITION_NONE
 * makes every page rebuild after notifyDataSetChanged.
 */
package com.dortabex.center.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.ui.adapter.BannerBinder;

import java.util.List;

public class BannerPager3Adapter<T> extends PagerAdapter {
	private Context context;
	List<T> items;
	private BannerBinder itemListener;

	public BannerPager3Adapter(Context context) {
		this.context = context;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}
	public void setItemListener(BannerBinder itemListener) {
		this.itemListener = itemListener;
	}

	@Override
	public int getCount() {
		return items == null || items.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Folds the unbounded position onto the list: position 7 with 3 items gives index 1. An
		// empty list yields a count of 0, so this is never reached with a zero divisor.
		int itemIndex = position % items.size();
		T item = items.get(itemIndex);
		View view = View.inflate(context, R.layout.item_banner_pager3, null);
		if(itemListener != null) {
			itemListener.bind(view, position, item);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
