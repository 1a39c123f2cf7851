package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that, while intercepting is on, claims every touch from its children, like
 * InterceptFrameLayout.
 */
public class InterceptLinearLayout extends LinearLayout {

	private boolean intercepting;

	public InterceptLinearLayout(Context context) {
		super(context);
	}

	public InterceptLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
