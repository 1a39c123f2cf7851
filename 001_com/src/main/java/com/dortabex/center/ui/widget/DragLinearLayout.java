package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout the user moves with a finger, kept inside its parent. The new place is written to
 * its margin layout params, so getLeft/getTop and later layouts keep it.
 */
public class DragLinearLayout extends LinearLayout {

	private float lastX;
	private float lastY;

	public DragLinearLayout(Context context) {
		super(context);
	}

	public DragLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The whole block is the drag handle, whatever child the finger lands on.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				lastY = event.getRawY();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				moveBy((int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
				lastX = event.getRawX();
				lastY = event.getRawY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void moveBy(int dx, int dy) {
		View parent = (View) getParent();
		int left = getLeft() + dx;
		int top = getTop() + dy;
		if (parent != null) {
			left = Math.max(0, Math.min(left, parent.getWidth() - getWidth()));
			top = Math.max(0, Math.min(top, parent.getHeight() - getHeight()));
		}
		offsetLeftAndRight(left - getLeft());
		offsetTopAndBottom(top - getTop());
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).leftMargin = left;
			((MarginLayoutParams) params).topMargin = top;
		}
	}
}
