/*
 * Runs a page carousel on top of ViewPager that moves forward one page every 5000 ms through a
 * Handler message with what 0, and hands touch gestures between itself and an optional nest
 * parent. setAdapterAndCount stores the page count and schedules the first message. handleMessage
 * steps the page and schedules the next one, while setAutoPlay, touch events and attach or detach
 * start or stop that loop. autoPlay decides whether the loop runs at all, and continuePlay decides
 * only whether a tick moves the page.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class CustomViewPager extends ViewPager {

	private float downX;
	private float downY;
	private ViewGroup nestParent;
	private boolean verticalLock;
	private boolean horizontalLock;
	/**
	 * Set only by setAdapterAndCount. A value of 1 blocks move events in dispatchTouchEvent, and
	 * any value of 1 or less, including the default 0, makes handleMessage stop the loop.
	 */
	private int pageCount;
	private boolean continuePlay = false;
	private boolean touchScrollAble = true;
	private boolean autoPlay = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}

	public void setAdapterAndCount(PagerAdapter adapter, int count) {
		super.setAdapter(adapter);
		pageCount = count;
		// Pending ticks from a previous adapter are dropped first, so a count of 0 or 1 leaves
		// nothing scheduled.
		autoPlayHandler.removeMessages(0);
		if (getAdapter() != null && count > 1) {
			if (!autoPlayHandler.hasMessages(0)) {
				autoPlayHandler.sendEmptyMessageDelayed(0, 5000);
			}
			autoPlay = true;
			continuePlay = true;
		}
	}

	public void setContinue(boolean continuePlay) {
		this.continuePlay = continuePlay;
	}

	public void setTouchScrollAble(boolean touchScroll) {
		this.touchScrollAble = touchScroll;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With a single page, move events never reach the pager, so it cannot be swiped; down and
		// up events still pass through.
		if (pageCount == 1 && event.getAction() == MotionEvent.ACTION_MOVE) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Both locks are reset on each down so that the first axis to pass its threshold wins.
			// For example, dx 50 clears verticalLock, so a later dy 70 no longer lets the parent
			// intercept. The locks only change while nestParent is set.
			verticalLock = true;
			horizontalLock = true;
			if (nestParent != null) {
				// The parent is kept from intercepting until a direction is known, so the pager
				// sees the start of every gesture.
				nestParent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The first direction that passes its threshold decides whether the nest parent may intercept
			float clientX = event.getX();
			float clientY = event.getY();
			float 差x = Math.abs(clientX - downX);
			if (horizontalLock && 差x > 40f) {
				if (nestParent != null) {
					if (verticalLock) {
						nestParent.requestDisallowInterceptTouchEvent(true);
					}
					verticalLock = false;
				}
			}
			float 差y = Math.abs(clientY - downY);
			if (verticalLock && 差y > 60f) {
				if (nestParent != null) {
					if (horizontalLock) {
						nestParent.requestDisallowInterceptTouchEvent(false);
					}
					horizontalLock = false;
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	public void setNestParent(ViewGroup nestParent) {
		this.nestParent = nestParent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down and move pause auto-play, and move also stops page steps. Up turns both back on and
		// schedules a fresh 5000 ms delay. Other actions, such as a cancel, leave auto-play as it
		// was. When touchScrollAble is false these flags are left alone, but the pager still
		// handles the touch.
		if (getAdapter() != null) {
			if (touchScrollAble) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setAutoPlay(false);
					break;
				case MotionEvent.ACTION_MOVE:
					continuePlay = false;
					setAutoPlay(false);
					break;
				case MotionEvent.ACTION_UP:
					continuePlay = true;
					setAutoPlay(true);
					break;
				default:
					break;
				}
			}
			return super.onTouchEvent(event);
		}
		else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestLayout();
		// Attaching restarts the timer, and detaching removes the pending tick, so the handler
		// does not page a view that is off-window.
		setAutoPlay(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		this.setAutoPlay(false);
		super.onDetachedFromWindow();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// The parent state is wrapped in a Bundle under "instance". Restore unwraps only a Bundle
		// and passes any other state through unchanged.
		Bundle bundle = new Bundle();
		bundle.putParcelable("instance", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			super.onRestoreInstanceState(((Bundle) state).getParcelable("instance"));
		}
		else {
			super.onRestoreInstanceState(state);
		}
	}
	/**
	 * The hasMessages check keeps repeated calls from stacking ticks, so at most one tick is
	 * pending through this path.
	 */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		if (autoPlay) {
			if (!autoPlayHandler.hasMessages(0)) {
				autoPlayHandler.sendEmptyMessageDelayed(0, 5000);
			}
		}
		else {
			autoPlayHandler.removeMessages(0);
		}
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view.
	 */
	Handler autoPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!autoPlay) {
				return;
			}

			// Returning here skips the reschedule, so the loop stays stopped until
			// setAutoPlay(true) or setAdapterAndCount starts it again.
			if (getContext() == null || getAdapter() == null || pageCount <= 1) {
				return;
			}
			CustomViewPager viewPager = CustomViewPager.this;
			if (viewPager != null) {
				if (continuePlay) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				}
				// The reschedule happens even when continuePlay is false, so the loop keeps
				// ticking every 5000 ms without moving the page.
				this.sendEmptyMessageDelayed(0, 5000);
			}
			super.handleMessage(msg);
		}
	};

}
