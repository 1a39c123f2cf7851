/*
 * Custom row view that inflates its layout into itself when built and shows a caller-supplied
 * title.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

public class IndexDownloadTitleItem extends LinearLayout {

	private TextView titleText;

	public IndexDownloadTitleItem(Context context) {
		this(context, null);
	}

	public IndexDownloadTitleItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors chain here, so every construction path runs initView.
	 */
	public IndexDownloadTitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		// Passing this as root attaches the inflated children directly to this layout.
		LayoutInflater.from(getContext()).inflate(R.layout.indexrecommenditem, this);
		titleText = (TextView) ViewFinder.find(this, R.id.tv_title);
	}


	/**
	 * titleText is set by initView during construction, so it is ready before any call here.
	 */
	public void setData(String title) {
		titleText.setText(title);
	}
}
