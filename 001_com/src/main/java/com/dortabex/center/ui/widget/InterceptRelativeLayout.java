package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that, while intercepting is on, claims every touch from its children, like
 * InterceptFrameLayout.
 */
public class InterceptRelativeLayout extends RelativeLayout {

	private boolean intercepting;

	public InterceptRelativeLayout(Context context) {
		super(context);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return intercepting || super.onInterceptTouchEvent(ev);
	}

	public void setIntercept(boolean intercept) {
		this.intercepting = intercept;
	}

	public void setIntercepting(boolean intercepting) {
		setIntercept(intercepting);
	}

	public void setInterceptEnabled(boolean enabled) {
		setIntercept(enabled);
	}
}
