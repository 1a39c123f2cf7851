/*
 * A horizontal scroll view that lets its single content child be pulled sideways past the scroll
 * ends, springs it back on release and reports the pull direction to an ElasticListener. After
 * each layout the content's bounds are saved in contentRect. dispatchTouchEvent records whether a
 * gesture began at an edge and moves the child by a damped share of the finger travel; on up or
 * cancel it lays the child out again and tells the listener. The touch is always passed on to
 * normal scrolling afterwards.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dortabex.center.R;

public class ElasticScrollView extends HorizontalScrollView {

    /**
     * Bounds of the content child from the last layout pass; every pull offset and every restore
     * is measured from it.
     */
    private Rect contentRect = new Rect();
    private View contentView;
    /**
     * Records whether the scroll was at that edge when the gesture began; both flags can be true
     * when the content does not overflow.
     */
    private boolean startAtLeft = false;
    private boolean startAtRight = false;
    private boolean moved = false;
    private float downX;
    private int offset;
    /**
     * While true, the first overscroll not caused by touch lays the content out again and clears
     * this flag.
     */
    public boolean needRestore = true;

    private com.dortabex.center.ui.widget.ElasticScrollView.ElasticListener elasticListener;
    /**
     * Set only by the attribute constructor; with the plain constructor it stays 0.
     */
    private int pullOffsetMax;

    public ElasticScrollView(Context context) {
        super(context);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context ctx = getContext();
        pullOffsetMax = ctx.getResources().getDimensionPixelSize(R.dimen.px70);
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is tracked; with no child, all touch handling falls through to the
        // superclass.
        if (getChildCount() > 0) contentView = getChildAt(0);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (null == contentView) return;
        contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom() );
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null == contentView) return super.dispatchTouchEvent(ev);
        int eventAction = ev.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                startAtLeft = isAtLeftEdge();
                startAtRight = isAtRightEdge();
                downX = ev.getX();
                offset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that began mid-scroll re-reads the edges and the down point on each
                // move, so reaching an edge later starts a pull measured from that point.
                if (!startAtLeft && !startAtRight) {
                    downX = ev.getX();
                    startAtLeft = isAtLeftEdge();
                    startAtRight = isAtRightEdge();
                    break;
                }
                int deltaX = (int) (ev.getX() - downX);
                // Pulling right at the left edge, or left at the right edge, moves the content;
                // when both flags are true, either direction does.
                boolean shouldMove = (startAtLeft && deltaX > 0) || (startAtRight && deltaX < 0) || (startAtRight && startAtLeft);
                if (deltaX > 200) deltaX = 200;
                if (deltaX < -200) deltaX = -200;
                if (shouldMove) {
                    // Travel is capped at 200 px and halved, and a leftward result is cut to 30
                    // percent. For example, a move of -150 gives -75 and then -22 after the int
                    // cast, while +150 gives +75.
                    offset = (int) (deltaX * 0.5f);
                    if (offset < 0) offset *= 0.3f;
                    contentView.layout(contentRect.left + offset, contentRect.top, contentRect.right + offset, contentRect.bottom);
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull is restored as on ACTION_UP, with no pull reported.
                offset = 0;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    contentView.layout(contentRect.left, contentRect.top, contentRect.right - pullOffsetMax, contentRect.bottom );
                    startAtLeft = false;
                    startAtRight = false;
                    moved = false;
                    // A left pull counts only beyond -20 after damping, while any positive offset
                    // counts as a right pull; a cancel has already set the offset to 0, so neither
                    // callback fires.
                    if (null != elasticListener && offset < -20) {
                        elasticListener.onPullRight();
                    }
                    if (null != elasticListener && offset > 0) {
                        elasticListener.onPullLeft();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (needRestore && !isTouchEvent) {
            contentView.layout(contentRect.left, contentRect.top, contentRect.right - pullOffsetMax, contentRect.bottom );
            needRestore = false;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Counts as the left edge when the scroll is at 0, or when the visible width plus the scroll
     * passes the content width.
     */
    private boolean isAtLeftEdge() {
        boolean isAtLeftEdge = false;
        if (getScrollX() == 0) {
            isAtLeftEdge = true;
        } else if (contentView.getWidth() < getWidth() + getScrollX()) {
            isAtLeftEdge = true;
        }
        return isAtLeftEdge;
    }

    private boolean isAtRightEdge() {
        boolean isAtRightEdge = false;
        if (contentView.getWidth() <= getWidth() + getScrollX()) {
            isAtRightEdge = true;
        }
        return isAtRightEdge;
    }

    public void setElasticListener(com.dortabex.center.ui.widget.ElasticScrollView.ElasticListener elasticListener) {
        this.elasticListener = elasticListener;
    }

    public interface ElasticListener {

        void onPullLeft();

        void onPullRight();
    }

}
