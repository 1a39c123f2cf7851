/*
 * Lets a drag anywhere on this layout move the floating pin window while taps still reach its
 * children. onInterceptTouchEvent records where a gesture starts and takes the events from the
 * children once the finger moves more than 5 pixels on either axis. onTouchEvent then moves the
 * window by the change in screen position and resets the origin after each step.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dortabex.center.business.wifiadb.FloatingPinWindow;

public class IAdbActiveDragLineLayout extends LinearLayout {
    private float downY;
    private float downRawY;
    private float downX;
    private float downRawX;

    public IAdbActiveDragLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // With no break here, DOWN falls into the MOVE case; both deltas are zero at that
            // point, so control reaches the break and super decides.
            case MotionEvent.ACTION_DOWN: {
                downY = ev.getY();
                // Screen-relative coordinates are kept for dragging because the layout moves with
                // the window, which would shift view-relative ones.
                downRawY = ev.getRawY();
                downX = ev.getX();
                downRawX = ev.getRawX();
            }
            case MotionEvent.ACTION_MOVE: {
                float moveY = ev.getY() - downY;
                float moveX = ev.getX() - downX;
                if (Math.abs(moveY) > 5 || Math.abs(moveX) > 5) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float moveY = ev.getY() - downY;
                float moveX = ev.getX() - downX;
                // A release within 5 pixels is left to the children as a tap. A release of exactly
                // 5 pixels falls through to super.
                if (Math.abs(moveY) < 5 && Math.abs(moveX) < 5) {
                    return false;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    float moveRawY = event.getRawY();
                    float moveRawX = event.getRawX();
                    float deltaY = moveRawY - downRawY;
                    float deltaX = moveRawX - downRawX;
                    // Smaller moves are not applied and the origin stays put, so they add up until
                    // the threshold is passed.
                    if (Math.abs(deltaY) > 5 || Math.abs(deltaX) > 5) {
                        FloatingPinWindow.getInstance().moveBy(deltaX, deltaY);
                        // The origin is reset after each move, so deltas are incremental: a finger
                        // going from rawX 100 to 108 moves the window by 8, and 108 becomes the
                        // new origin.
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    setPressed(false);
                    break;
                }
            }
            // While the layout is enabled it claims every event, so it keeps receiving the rest of
            // the gesture.
            return true;
        }
        return false;
    }
}
