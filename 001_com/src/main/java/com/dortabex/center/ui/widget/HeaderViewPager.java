/*
 * A vertical LinearLayout whose first child is a header that scrolls away before the content below
 * takes over the scroll. onMeasure adds maxY (header height minus topOffset) to the layout's
 * height, so after scrolling by maxY the rest still fills the original height. dispatchTouchEvent
 * scrolls the whole layout on vertical drags, and on release starts a Scroller fling that
 * computeScroll drives. Once the header is fully scrolled (isStuck), a fling with the finger
 * moving up is handed to the scrollable child through HeaderScrollHelper. scrollTo clamps every
 * offset to minY..maxY and reports it to the ScrollListener.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.dortabex.center.R;

public class HeaderViewPager extends LinearLayout {

    private View headerView;
    private int headerHeight;
    /**
     * Pixels of header left visible when fully scrolled, read from index 0 of the HeaderViewPager
     * styleable and 0 when that attribute is absent.
     */
    private int topOffset = 0;
    /**
     * Recomputed in each onMeasure as headerHeight - topOffset; minY stays 0, so the scroll range
     * is 0..maxY.
     */
    private int maxY = 0;
    private int minY = 0;
    private boolean verticalScrolling = false;
    /**
     * The Scroller's Y at the previous computeScroll step, used to turn the fling's absolute
     * position into a per-frame delta.
     */
    private int lastScrollY;
    private int sdkVersion;
    private Scroller scroller;
    private HeaderScrollHelper scrollableContainer;
    private ScrollListener scrollListener;
    /**
     * 2 when the finger was moving down at release, 1 otherwise; computeScroll branches on it.
     */
    private int scrollDirection;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * True when the last ACTION_DOWN landed on the header area, measured in layout coordinates
     * that include the current scroll.
     */
    private boolean clickedHeader;
    private float lastY;
    private float downX;
    private float downY;
    /**
     * The last clamped Y passed to scrollTo; isStuck compares it with maxY.
     */
    private int currentScroll;
    private boolean ignoreMove;

    public interface ScrollListener {
        void onScroll(int currentY, int maxY);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderViewPager);
        topOffset = typedArray.getDimensionPixelSize(0, topOffset);
        typedArray.recycle();
        scroller = new Scroller(context);
        scrollableContainer = new HeaderScrollHelper();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        sdkVersion = Build.VERSION.SDK_INT;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header is forced clickable so that it consumes touches that start on it.
        headerView = getChildAt(0);
        if (headerView != null && !headerView.isClickable()) {
            headerView.setClickable(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the header first to learn its height, then makes the layout exactly the parent
        // height plus maxY; for example, a 600 px parent with a 200 px header and topOffset 50
        // gives maxY 150 and a height of 750.
        headerView = getChildAt(0);
        this.measureChildWithMargins(headerView, widthMeasureSpec, 0, 0, 0);
        headerHeight = headerView.getMeasuredHeight();
        maxY = headerHeight - topOffset;

        //设置HeaderLayout高度
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        float xDiff = Math.abs(x - downX);
        float yDiff = Math.abs(y - downY);
        // Every event goes into the tracker before the switch, so the velocity at UP covers the
        // whole gesture.
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ignoreMove = false;
                verticalScrolling = false;
                downX = x;
                downY = y;
                lastY = y;
                //判断是否按下的是HeaderLayout
                updateStickyState((int) y, headerHeight, getScrollY());
                // Stops a running fling so the content halts where the finger caught it.
                scroller.abortAnimation();
                break;

            case MotionEvent.ACTION_UP:
                if (verticalScrolling) {
                    // Velocity is in pixels per second, capped at the system maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity();
                    if (velocityY > 0) {
                        scrollDirection = 2;
                    } else {
                        scrollDirection = 1;
                    }
                    //滚动
                    scroller.fling(0, getScrollY(), 0, -(int) velocityY, 0, 0,
                            -Integer.MAX_VALUE, Integer.MAX_VALUE);
                    // The fling above negates the velocity because a finger moving down means a
                    // decreasing scroll offset. Its Y bounds are open, and scrollTo does the
                    // clamping. lastScrollY is seeded here so the first computeScroll delta starts
                    // from the current offset.
                    lastScrollY = getScrollY();
                    invalidate();

                    // When a drag moved past touch slop and scrolled this layout, it is sent to
                    // the children as ACTION_CANCEL so their clicks do not fire. The original
                    // action is restored afterwards.
                    if ((xDiff > touchSlop || yDiff > touchSlop) &&
                            (clickedHeader || !isStuck())
                            ) {
                        int action = event.getAction();
                        //将事件改为 ACTION_CANCEL
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        final boolean dispatch = super.dispatchTouchEvent(event);
                        event.setAction(action);
                        return dispatch;
                    }
                }
                recycleVelocityTracker();
                break;

            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;

            case MotionEvent.ACTION_MOVE:
                if (ignoreMove) {
                    break;
                }
                // Positive when the finger moves up, which increases scrollY.
                float deltaY = lastY - y;
                lastY = y;

                // The direction changes only once one axis passes touch slop and dominates; until
                // then the previous value stays.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    verticalScrolling = false;
                } else if (yDiff > touchSlop && yDiff > xDiff) {
                    verticalScrolling = true;
                }
                Log.d("XXXXXX", "HeaderViewPager verticalScrollFlag= " + verticalScrolling
                        + ", isStickied=" + !isStuck() + ", mScrollable.isTop()="
                        + scrollableContainer.isScrollableViewAtTop() + ", isClickHead=" + clickedHeader
                );
                //判断是否需要滚动
                if (verticalScrolling && (
                        !isStuck() || scrollableContainer.isScrollableViewAtTop() || clickedHeader)
                ) {
                    // Scrolls while the header is not fully out, while the child is at its top, or
                    // when the drag began on the header. Adding 0.5 rounds positive deltas half-up
                    // (2.6 becomes 3), and scrollBy clamps the result to 0..maxY.
                    scrollBy(0, (int) (deltaY + 0.5));
                    invalidate();
                }
                break;
            default:
                break;


        }
        // Children always receive the event and the layout always reports it handled, so a drag
        // both moves this layout and reaches the child.
        super.dispatchTouchEvent(event);
        return true;
    }

    private void updateStickyState(int y, int headerHeight, int scrollY) {
        // For example, with a 200 px header and scrollY 150, a touch at y 40 maps to 190 and
        // counts as the header, while y 60 maps to 210 and does not.
        clickedHeader = y + scrollY <= headerHeight;
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling ends or is aborted, which ends the
        // invalidate loop.
        if (scroller != null && scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            if (scrollDirection == 1) {
                if (isStuck()) { //已经折叠
                    // With the header fully scrolled off, the rest of the fling goes to the child:
                    // the distance left to the final Y over the time left. For example, final Y
                    // 900, current 400, duration 1000 and 300 passed gives 500 px over 700 ms.
                    int distance = scroller.getFinalY() - currY;
                    int duration = remainingDuration(scroller.getDuration(), scroller.timePassed());
                    scrollableContainer.flingScrollableView(computeVelocity(distance, duration), distance, duration);
                    scroller.abortAnimation();
                    return;
                }
                //标题还未折叠
                scrollTo(0, currY);
                invalidate();
            } else {
                // A downward fling moves this layout by the per-frame scroller delta only when the
                // child is at its top or the touch began on the header; otherwise the loop
                // continues without scrolling.
                if (scrollableContainer.isScrollableViewAtTop() || clickedHeader) {
                    int distance = currY - lastScrollY;
                    scrollTo(0, getScrollY() + distance);
                    // Once scrollTo has clamped to minY, the header is fully shown and the fling
                    // stops.
                    if (currentScroll <= minY) {
                        scroller.abortAnimation();
                        return;
                    }
                }
                invalidate();
            }
            lastScrollY = currY;
        }
    }

    @SuppressLint("NewApi")
    private int computeVelocity(int distance, int duration) {
        if (scroller == null) {
            return 0;
        }
        // getCurrVelocity needs API 14; on older versions the velocity is estimated as the
        // remaining distance divided by the remaining milliseconds.
        if (sdkVersion >= 14) {
            return (int) scroller.getCurrVelocity();
        }
        return distance / duration;
    }

    @Override
    public void scrollBy(int x, int y) {
        int scrollY = getScrollY();
        int to = scrollY + y;
        // Clamped here so super.scrollBy gets only the allowed delta; for example, scrollY 140, y
        // 30 and maxY 150 give a delta of 10.
        if (to >= maxY) {
            to = maxY;
        } else if (to <= minY) {
            to = minY;
        }
        super.scrollBy(x, to - scrollY);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (y >= maxY) {
            y = maxY;
        } else if (y <= minY) {
            y = minY;
        }
        // Scrolls from scrollBy (through View.scrollBy) and from the fling all pass through here,
        // so currentScroll and the listener see the clamped value.
        currentScroll = y;
        if (scrollListener != null) {
            scrollListener.onScroll(y, maxY);
        }
        super.scrollTo(x, y);
    }

    /**
     * True only when the scroll sits exactly at maxY, and maxY is recomputed on each measure.
     */
    public boolean isStuck() {
        return currentScroll == maxY;
    }

    public int getMaxY() {
        return maxY;
    }

    /**
     * Not read until the next onMeasure derives maxY from it; no relayout is requested here.
     */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    /**
     * Hands the child provider to HeaderScrollHelper, whose isScrollableViewAtTop and
     * flingScrollableView are used above.
     */
    public void setCurrentScrollableContainer(
            HeaderScrollHelper.HeaderViewProvider callback) {
        scrollableContainer.setHeaderViewProvider(callback);
    }


    public void setHasOffset(boolean hasOffset) {
        scrollableContainer.setHasOffset(hasOffset);
    }


    public void setFirstItemPosition(int position) {
        scrollableContainer.setOffsetPosition(position);
    }

    public void setOffsetTop(int offset) {
        scrollableContainer.setOffsetTop(offset);
    }

    /**
     * Time left in the fling, in the Scroller's milliseconds.
     */
    private int remainingDuration(int duration, int timePassed) {
        return duration - timePassed;
    }

}
