/*
 * Builds a row of dot ImageViews in a LinearLayout, one per bottom banner item, as soon as the
 * object is constructed, and then moves the highlight with selectDot. Dots are only added for
 * lists of two or more items, so a null, empty or single-item list leaves the container untouched
 * and selectDot returns early when there are no children. Each dot's Integer tag is its position,
 * and selectDot relies on it.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.BottomBannerBean;

import java.util.List;

public class BottomBannerIndicator implements View.OnClickListener {
	
	private LinearLayout container;
	private int margin;

	public BottomBannerIndicator(Context context,LinearLayout container, List<BottomBannerBean> contents) {
		this.container = container;
		addDots(context,container, contents);
	}


	/**
	 * Each dot is a px20 square with a px17 left margin and the default drawable; the margin is
	 * re-read into the field on each call.
	 */
	private ImageView createDot(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelSize(R.dimen.px20),context.getResources().getDimensionPixelSize(R.dimen.px20));
		margin = context.getResources().getDimensionPixelSize(R.dimen.px17);
		params.leftMargin = margin;
		ImageView dot = new ImageView(context);
		dot.setLayoutParams(params);
		dot.setFocusableInTouchMode(false);
		dot.setBackgroundResource(R.drawable.index_head_circle_def);
		return dot;
	}

	public void addDots(Context context, LinearLayout container, List<BottomBannerBean> contents) {
		if (contents == null) {
			return;
		} else if (contents.size() < 2) {
			return;
		}
		int count = contents.size();
		for (int i = 0; i < count; i++) {
			ImageView v = createDot(context);
			if (i == 0) {
				v.setBackgroundResource(R.drawable.index_head_circle_select);
			}
			// Tags start at 0 and match the child positions, because the dots are added in order
			// to the container.
			v.setTag(i);
			container.addView(v);
		}
	}
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Every child is reset to the default drawable, then the one whose tag equals index is
	 * highlighted; with three dots, selectDot(1) leaves dots 0 and 2 plain and highlights dot 1,
	 * and an index out of range leaves all dots plain.
	 */
	public void selectDot(int index) {
		if (container == null || container.getChildCount() == 0) {
			return;
		}
		for (int i = 0; i < container.getChildCount(); i++) {
			// Every child must carry an Integer tag, so the container should hold only dots made
			// by addDots.
			int tag = (Integer) container.getChildAt(i).getTag();
			container.getChildAt(i).setBackgroundResource(
					R.drawable.index_head_circle_def);
			if (tag == index) {
				// The tag is used as the child position, which holds only while the dots are the
				// container's children in the order they were added.
				container.getChildAt(tag).setBackgroundResource(
						R.drawable.index_head_circle_select);
			}
		}

	}
}
