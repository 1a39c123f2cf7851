/*
 * A text view that, once dragging is allowed through setIntercept, follows a finger by rewriting
 * its margin layout parameters and reports press and release to a DragListener. All touch handling
 * runs in dispatchTouchEvent. A down records the raw screen point. Each move shifts the view by
 * the change since the last event and clamps it so that at most half its width hangs past a parent
 * edge. An up posts the final position to the listener 60 ms later. The layout parameters must be
 * MarginLayoutParams, because the move step casts them.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.application.AppState;

public class DragTextView extends TextView {
    /**
     * Receives onPress on each down and onRelease after each up; when it is null, both calls are
     * skipped.
     */
    private DragListener dragListener;

    //能否拖动
    private boolean canDrag = false;
    //点下去的时候的屏幕坐标
    private int ax;
    /**
     * With ax, holds the raw screen point of the last down or move; each move measures its delta
     * from this point, which is why it is reset after every step.
     */
    private int ay;

    //自己的index
    private int keyIndex;


    /**
     * The index is handed back unchanged in onRelease, so the listener can tell which key was
     * moved.
     */
    public DragTextView(Context context, int index) {
        super(context);
        keyIndex = index;
    }

    /**
     * Gates all touch handling: while this is false, dispatchTouchEvent returns false for every
     * event, so the view neither moves nor calls the listener.
     */
    public void setIntercept(boolean canDrag) {
        this.canDrag = canDrag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canDrag) {
            return false;
        }
        // Raw screen coordinates are used rather than view-local ones because the view itself
        // moves during the drag, and local coordinates would shift with it.
        int currentX = (int) ev.getRawX();
        // On this model the X axis is mirrored against AppState.screenLongSide. With 1000, a raw
        // 300 becomes 700; results at or above 1000 become 0, and negatives become 1000.
        if ("AGS6-W10".equals(Build.MODEL)) {
            currentX = AppState.screenLongSide - currentX;

            if (currentX >= AppState.screenLongSide) {
                currentX = 0;
            } else if (currentX < 0) {
                currentX = AppState.screenLongSide;
            }
        }
        int currentY = (int) ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ax = currentX;
                ay = currentY;
                if (dragListener != null) {
                    dragListener.onPress();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                //计算出按住后一共移动多少
                int dx = currentX - ax;
                // The delta is taken since the last event, not since the down. For example, a down
                // at x 100 and a move to 130 gives dx 30; a further move to 135 gives dx 5.
                int dy = currentY - ay;
                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;
                int bottom = getBottom() + dy;

                // At most half the width may stick out; with width 80, a left below -40 becomes
                // -40. The top and bottom limits also use half the width, not the height.
                if (left < -getWidth() / 2) {
                    left = -getWidth() / 2;
                }

                // If the right edge would pass the parent width plus half the view width, left is
                // placed so the right edge sits exactly there; with parent 1000 and width 80, left
                // becomes 960.
                if (right > ((View) getParent()).getWidth() + getWidth() / 2) {
                    left = ((View) getParent()).getWidth() + getWidth() / 2 - getWidth();
                }

                if (top < -getWidth() / 2) {
                    top = -getWidth() / 2;
                    bottom = top + getHeight();
                }

                if (bottom > ((View) getParent()).getHeight() + getWidth() / 2) {
                    top = ((View) getParent()).getHeight() + getWidth() / 2 - getHeight();
                }


                // Only the margins change; this cast requires the parent to supply margin layout
                // parameters.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();


                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;

                setLayoutParams(layoutParams);
                //再次 初始化 ax ay
                ax = currentX;
                ay = currentY;
                break;

            case MotionEvent.ACTION_UP:
                if (dragListener != null) {
                    // The release position is read 60 ms later, giving the layout requested by the
                    // last setLayoutParams a chance to run before getLeft and getTop are read.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int left = getLeft();
                            int top = getTop();
                            dragListener.onRelease(keyIndex, left, top);

                        }
                    }, 60);
                }
                break;

        }

        // Every event is consumed while dragging is allowed, which keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }


    public interface DragListener {
        void onPress();

        void onRelease(int index, int left, int top);

    }

}
