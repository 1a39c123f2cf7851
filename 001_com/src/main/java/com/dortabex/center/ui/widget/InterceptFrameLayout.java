/*
 * A FrameLayout whose touch interception can be forced on. While the flag is set, it claims every
 * touch stream from its children; otherwise it defers to FrameLayout's normal decision. The three
 * setters all write the same flag, which starts false.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class InterceptFrameLayout extends FrameLayout {

	private boolean intercepting;

	public InterceptFrameLayout(@NonNull Context context) {
		super(context);
	}

	public InterceptFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (intercepting) {
			// Returning true sends the rest of the gesture to this layout's onTouchEvent and gives
			// the children ACTION_CANCEL.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setIntercepting(boolean intercepting) {
		this.intercepting = intercepting;
	}

	public void setIntercept(boolean intercept) {
		setIntercepting(intercept);
	}

	public void setInterceptEnabled(boolean enabled) {
		setIntercepting(enabled);
	}
}
