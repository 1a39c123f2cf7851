/*
 * Feeds a ViewPager an endlessly looping set of pages built from item_custom_view_banner_pager,
 * mapping each of the Integer.MAX_VALUE positions to an item by modulo. Each page is inflated anew
 * and passed to the optional BannerBinder with its raw position. The count is zero while items is
 * null or empty, so instantiateItem and its modulo are then not reached.
 */
package com.dortabex.center.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.ui.adapter.BannerBinder;

import java.util.List;

public class CustomViewBannerPagerAdapter<T> extends PagerAdapter {
	private Context context;
	List<T> items;
	private BannerBinder itemListener;

	public CustomViewBannerPagerAdapter(Context context) {
		this.context = context;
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
		int itemIndex = position % items.size();
		T item = items.get(itemIndex);
		View view = View.inflate(context, R.layout.item_custom_view_banner_pager, null);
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
