/*
 * Presents a List as wheel items. A null list counts as zero items, and getItemAt reads the list
 * directly, so indexes must be between 0 and count minus 1.
 */
package com.dortabex.center.ui.widget.wheelview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter {
	private List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	@Override
	public Object getItem(int index) {
		return getItemAt(index);
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	public T getItemAt(int index) {
		return items.get(index);
	}

}
