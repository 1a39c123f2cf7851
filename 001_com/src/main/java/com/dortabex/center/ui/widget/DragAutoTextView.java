/*
 * Lets a text view be dragged around inside its parent with one finger and reports the gesture to
 * an OnDragListener. It moves the view by rewriting its left and top margins. onTouchEvent keeps
 * the down point, the previous point and a pointer count between events. A down resets them and
 * reports onDragStart, and each single-finger move shifts and clamps the view and reports
 * onDragMove. A release reports onDragEnd, plus onPress for a quick tap. After a second finger
 * lands, moves are ignored until the gesture ends.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;

public class DragAutoTextView extends AutoTextView {

    /**
     * Set once the finger has gone farther than dragThreshold from the down point in this gesture;
     * it limits onDragBegin to one call and suppresses onPress on release.
     */
    private boolean hasMoved;
    private long downTime;
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    /**
     * True from the first extra pointer until ACTION_UP; while set, moves no longer drag the view
     * even if only one finger is left.
     */
    private boolean multiTouch;
    private int pointerCount = 0;

    private OnDragListener dragListener;

    /**
     * Pixel distance a finger must travel before a press counts as a drag, read once from the px20
     * dimension of the application context when the class is loaded.
     */
    private static final int dragThreshold = ZApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.px20);

    public DragAutoTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DragAutoTextView(Context context) {
        this(context, null);
    }

    public DragAutoTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int rawX = (int) event.getRawX();
            // On this one device model the horizontal coordinate is mirrored against
            // AppState.screenLongSide and then clamped. With screenLongSide 1000, rawX 300
            // becomes 700; a result of 1000 or more becomes 0, and a negative result becomes 1000.
            if ("AGS6-W10".equals(Build.MODEL)) {
                rawX = AppState.screenLongSide - rawX;
                if (rawX >= AppState.screenLongSide) {
                    rawX = 0;
                } else if (rawX < 0) {
                    rawX = AppState.screenLongSide;
                }
            }
            int rawY = (int) event.getRawY();

            // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
            // for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:  // 单点触控
                    downX = lastX = rawX;
                    downY = lastY = rawY;
                    pointerCount = 1;
                    hasMoved = false;
                    multiTouch = false;
                    downTime = SystemClock.uptimeMillis();
                    if (dragListener != null) {
                        // Coordinates passed to the listener are the view's centre in parent
                        // space: left plus half the width.
                        dragListener.onDragStart(this, (getLeft() + getWidth() / 2),
                                (getTop() + getHeight() / 2));
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:  // 多点触控
                    multiTouch = true;
                    pointerCount++;
                    break;

                case MotionEvent.ACTION_MOVE: // 接触点发生变化

                    if (pointerCount == 1 && !multiTouch) {
                        // Deltas come from the previous event, not the down point, so each move
                        // adds only the new step; lastX and lastY are advanced after the layout
                        // change.
                        int dx = rawX - lastX;
                        int dy = rawY - lastY;
                        int left = getLeft() + dx;
                        int top = getTop() + dy;
                        int right = getRight() + dx;
                        int bottom = getBottom() + dy;

                        // Clamping keeps the whole view inside the parent. For a parent 500 wide
                        // and a view 100 wide at left 420, a step of dx 30 gives right 550, so
                        // left becomes 400.
                        if (left < 0) {
                            left = 0;
                        } else if (right > ((View) getParent()).getWidth()) {
                            left = ((View) getParent()).getWidth() - getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                        } else if (bottom > ((View) getParent()).getHeight()) {
                            top = ((View) getParent()).getHeight() - getHeight();
                        }

                        // Zeroing the right and bottom margins leaves only left and top
                        // positioning the view; the layout params must be MarginLayoutParams or
                        // the cast throws into the catch below.
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
                        lp.rightMargin = 0;
                        lp.bottomMargin = 0;
                        lp.leftMargin = left;
                        lp.topMargin = top;
                        setLayoutParams(lp);

                        lastX = rawX;
                        lastY = rawY;

                        // Straight-line distance from the down point: a finger now 12 right and 16
                        // down is 20 away, which starts a drag only if that is above
                        // dragThreshold.
                        if (!hasMoved &&
                                Math.sqrt(Math.pow(rawX - downX, 2)
                                        + Math.pow(rawY - downY, 2)) > dragThreshold) {
                            hasMoved = true;
                            if (dragListener != null) {
                                dragListener.onDragBegin(this, getWidth() / 2 + left, getHeight() / 2 + top);
                            }
                        }

                        // onDragMove is sent on every single-finger move, including those before
                        // the threshold is crossed.
                        if (dragListener != null) {
                            dragListener.onDragMove(this, (left + getWidth() / 2),
                                    (top + getHeight() / 2));
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP: // 当触点松开时
                    pointerCount--;
                    break;

                case MotionEvent.ACTION_UP:
                    multiTouch = false;
                    pointerCount = 0;
                    if (dragListener != null) {
                        // onDragEnd is sent on every release; onPress follows only if the finger
                        // never passed the threshold and the press lasted under 300 milliseconds
                        // since ACTION_DOWN.
                        dragListener.onDragEnd(this, (getLeft() + getWidth() / 2), (getTop() + getHeight() / 2));
                        if (!hasMoved) {
                            if (SystemClock.uptimeMillis() - downTime < 300) {
                                // 短按
                                dragListener.onPress(this);
                            }
                        }
                    }
                    hasMoved = false;
                    break;

                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    public interface OnDragListener {

        void onPress(DragAutoTextView dragView);

        void onDragStart(DragAutoTextView dragView, int x, int y);

        void onDragBegin(DragAutoTextView dragView, int x, int y);

        void onDragMove(DragAutoTextView dragView, int x, int y);

        void onDragEnd(DragAutoTextView dragView, int x, int y);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }
}
