package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded-corner image view under the name the layouts and adapters use; setmRadius also
 * redraws at once.
 */
public class RoundImageView extends ExRoundImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setmRadius(int radius) {
		setRadius(radius);
		invalidate();
	}
}
