/*
 * Puts one dot ImageView per community recommendation banner into a LinearLayout when the object
 * is constructed, with the first dot shown as selected. Nothing is added for a null list or for
 * fewer than two items, so a lone banner has no indicator.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityRecommendBannerBean;

import java.util.List;

public class CommunityRecommendBannerIndicator implements View.OnClickListener {
	
	private LinearLayout container;
	private int margin;
	
	public CommunityRecommendBannerIndicator(Context context,LinearLayout container, List<CommunityRecommendBannerBean> contents) {
		this.container = container;
		addDots(context,container, contents);
	}

 
	/**
	 * Each dot is a px20 square with a px17 left margin and the default drawable; the margin field
	 * is set again on every call.
	 */
	private ImageView createDot(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				context.getResources().
				getDimensionPixelSize(R.dimen.px20),context.getResources().getDimensionPixelSize(R.dimen.px20));
		margin = context.getResources().getDimensionPixelSize(R.dimen.px17);
		params.leftMargin = margin;
		ImageView dot = new ImageView(context);
		dot.setLayoutParams(params);
		dot.setFocusableInTouchMode(false);
		dot.setBackgroundResource(R.drawable.index_head_circle_def);
		return dot;
	}

	public void addDots(Context context, LinearLayout container, List<CommunityRecommendBannerBean> contents) {
		if (contents == null) {
			return;
		} else if (contents.size() < 2) {
			return;
		}
		int count = contents.size();
		for (int i = 0; i < count; i++) {
			ImageView v = createDot(context);
			if (i == 0) {
				// The first dot alone starts in the selected drawable.
				v.setBackgroundResource(R.drawable.index_head_circle_select);
			}
			// The tag stores the dot's index in the banner list.
			v.setTag(i);
			container.addView(v);
		}
	}
	@Override
	public void onClick(View v) {
	}
}
