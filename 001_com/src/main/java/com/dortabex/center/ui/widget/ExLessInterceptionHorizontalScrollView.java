/*
 * A horizontal scroll view that claims the touch from its parent on down and hands it back once
 * the finger has travelled far enough vertically, so the parent can still scroll vertically. On
 * lift it reports the swipe direction to a SwipeListener. The down point and two pending flags
 * decide, move by move, which axis wins first. All events still go on to the normal scroll
 * handling.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class ExLessInterceptionHorizontalScrollView extends HorizontalScrollView {
    private float downX;
    private float downY;
    /**
     * Both flags start true on each down and each clears once its axis is decided; only the first
     * decision changes the parent's interception.
     */
    private boolean horizontalPending;
    private boolean verticalPending;
    private SwipeListener swipeListener;

    public interface SwipeListener {
        void onSwipe(boolean left);
    }

    public ExLessInterceptionHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ExLessInterceptionHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExLessInterceptionHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        ViewGroup parent = (ViewGroup) getParent();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                horizontalPending = true;
                verticalPending = true;
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float upX = event.getX();
                float upY = event.getY();
                float mxDist = Math.abs(upX - downX);
                // More than 40 px of horizontal travel while the vertical axis is undecided locks
                // the gesture horizontal, so a later vertical move no longer releases it.
                if (verticalPending && mxDist > 40.0f && parent != null) {
                    if (horizontalPending) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    horizontalPending = false;
                }
                float yDirection = Math.abs(upY - downY);
                // More than 60 px of vertical travel while the horizontal axis is undecided lets
                // the parent intercept again.
                if (horizontalPending && yDirection > 60.0f && parent != null) {
                    if (verticalPending) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    verticalPending = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                float upX1 = event.getX();
                if (swipeListener != null) {
                    // Left is reported when the lift is left of the down point, and a lift with no
                    // horizontal change counts as right. The call happens on every lift, even a
                    // tap.
                    swipeListener.onSwipe(upX1 - downX < 0.0f);
                    break;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setExLessInterceptionHorizontalScrollListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }
}
