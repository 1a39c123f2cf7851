package com.dortabex.center.ui.widget.wheelview.adapter;

import java.util.List;

public class ArrayWheelAdapter implements WheelAdapter {
	private List<String> items;

	public ArrayWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public Object getItem(int index) {
		return getItemAt(index);
	}

	@Override
	public int getItemsCount() {
		// A null list reports zero items.
		return items == null ? 0 : items.size();
	}

	public String getItemAt(int index) {
		return items.get(index);
	}

}
