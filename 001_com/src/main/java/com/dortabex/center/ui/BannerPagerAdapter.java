/*
 * Feeds a ViewPager banner pages, either looping (Integer.MAX_VALUE positions folded onto the
 * items by modulo) or finite after setInfinite(false). The setters configure it before the pager
 * asks for pages. A non-zero layoutResId selects a caller layout, which can reuse one cached view
 * per item index. Otherwise the built-in item_banner_pager layout is used, and its RoundImageView
 * takes cornerRadius. Each page goes through the optional BannerBinder before it is added to the
 * container.
 */
package com.dortabex.center.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dortabex.center.R;
import com.dortabex.center.ui.adapter.BannerBinder;
import com.dortabex.center.ui.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerPagerAdapter<T> extends PagerAdapter {
	private Context context;
	List<T> items;
	private BannerBinder itemListener;
	private int layoutResId;
	/**
	 * Read only on the default-layout path, when layoutResId is 0.
	 */
	private int cornerRadius = 0;
	private boolean infinite = true;
	private boolean recycleViews;

	private Map<String, View> namedViews = new HashMap<>();
	/**
	 * Keyed by item index, not pager position, so every lap of the loop shares one entry; filled
	 * only when recycleViews is on.
	 */
	private SparseArray<View> viewCacheByPosition = new SparseArray<>();

	public BannerPagerAdapter(Context context) {
		this.context = context;
	}

	public void setInfinite(boolean infinite) {
		this.infinite = infinite;
	}

	public void setRecycleViews(boolean recycleViews) {
		this.recycleViews = recycleViews;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public void setItemListener(BannerBinder itemListener) {
		this.itemListener = itemListener;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	@Override
	public int getCount() {
		if (infinite) {
			return items == null || items.size() == 0 ? 0 : Integer.MAX_VALUE;
		} else {
			return items == null || items.size() == 0 ? 0 : items.size();
		}

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// In finite mode positions run 0..size-1, so the modulo changes nothing. In looping mode,
		// position 5 with 2 items maps to index 1.
		int itemIndex = position % items.size();
		T item = items.get(itemIndex);
		View view;
		if (layoutResId != 0) {
			// Keeps one view per item index across laps. If the cached view is still attached to
			// another page, a fresh view is inflated, because a View can have only one parent.
			if (recycleViews) {
				view = viewCacheByPosition.get(itemIndex);
				if (view == null) {
					view = View.inflate(context, layoutResId, null);
					viewCacheByPosition.put(itemIndex, view);
				} else {
					ViewParent parent = view.getParent();
					if (parent != null) {
						// This replacement is not stored in the cache, so the cached entry stays
						// the attached view and is reused once it is detached.
						view = View.inflate(context, layoutResId, null);
					}
				}
			} else {
				view = View.inflate(context, layoutResId, null);
			}
		} else {
			view = View.inflate(context, R.layout.item_banner_pager, null);
			RoundImageView roundImageView = (RoundImageView) view.findViewById(R.id.iv_index_banner);
			roundImageView.setmRadius(cornerRadius);
		}
		if(itemListener != null) {
			// The binder receives the raw pager position, which in looping mode can far exceed the
			// item count; the item itself was picked by itemIndex.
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
