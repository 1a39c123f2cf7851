/*
 * Reports to a listener whether a view is at least half visible inside its window's visible
 * display frame, optionally shrunk by padding. A check runs once on the first global layout after
 * start, and again on each setPadding or checkVisibility call. The layout listener removes itself,
 * so later changes such as scrolling need an explicit checkVisibility. notifyVisibility keeps the
 * last reported state, so the listener hears only transitions, starting from invisible.
 */
package com.dortabex.center.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class VisibilityTracker {

    /**
     * Last reported state. Because it starts false, a view that begins hidden produces no
     * callback.
     */
    private boolean visible = false;
    private boolean started = false;
    private View view;
    private VisibilityListener listener;
    /**
     * Minimum share of the view's area that must be inside the visible region; 0.5 means half.
     */
    private float visibleFraction = 0.5f;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * Reused by computeVisibleRect on every check.
     */
    private Rect displayFrame = new Rect();
    private Rect visibleRect = new Rect();


    /**
     * Starts tracking immediately. With a null view the tracker never starts, and checks only
     * report invisible.
     */
    public VisibilityTracker(final View view, VisibilityListener listener) {
        this.view = view;
        this.listener = listener;
        start();
    }

    public void start() {
        if (started || view == null) {
            return;
        }

        started = true;
        registerLayoutListener();
    }

    private void registerLayoutListener() {
        final ViewTreeObserver observer = view.getViewTreeObserver();
        // The listener removes itself after its first call, so only the first layout pass triggers
        // a check.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkVisibility();

                // removeOnGlobalLayoutListener exists from API 16; older versions use the
                // deprecated name.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Padding shrinks the region counted as visible, and the check runs again immediately.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;

        checkVisibility();
    }

    public void checkVisibility() {
        // Before start, or while the view or an ancestor is not shown, the view counts as
        // invisible.
        if (!started || view == null || !view.isShown()) {
            notifyVisibility(false);
            return;
        }

        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x1 = location[0];
        int y1 = location[1];
        int x2 = x1 + view.getWidth();
        int y2 = y1 + view.getHeight();

        Rect viewRect = new Rect(x1, y1, x2, y2);
        computeVisibleRect();

        // This local hides the field of the same name; this.visibleRect is the padded window
        // frame.
        Rect visibleRect = new Rect();
        if (Rect.intersects(this.visibleRect, viewRect)) {
            visibleRect.set(viewRect);
            visibleRect.intersect(this.visibleRect);
        } else {
            notifyVisibility(false);
            return;
        }

        // A zero-size view never counts as visible, which also avoids dividing by zero.
        int area = view.getWidth() * view.getHeight();
        if (area <= 0) {
            notifyVisibility(false);
            return;
        }

        // For example, a 100×200 view with 100×120 inside the region gives 12000/20000 = 0.6,
        // which is at least 0.5, so it is visible.
        float visibleFraction = (float) (visibleRect.width() * visibleRect.height()) / area;
        notifyVisibility(visibleFraction >= this.visibleFraction);
    }

    private void computeVisibleRect() {
        view.getWindowVisibleDisplayFrame(displayFrame);
        visibleRect.left = displayFrame.left + paddingLeft;
        visibleRect.top = displayFrame.top + paddingTop;
        visibleRect.right = displayFrame.right - paddingRight;
        visibleRect.bottom = displayFrame.bottom - paddingBottom;

        // Negative padding could push the edges outward. Left and top are clamped at 0, and right
        // and bottom at the frame's edges.
        if (visibleRect.left < 0) {
            visibleRect.left = 0;
        }
        if (visibleRect.top < 0) {
            visibleRect.top = 0;
        }
        if (visibleRect.right > displayFrame.right) {
            visibleRect.right = displayFrame.right;
        }
        if (visibleRect.bottom > displayFrame.bottom) {
            visibleRect.bottom = displayFrame.bottom;
        }
    }

    /**
     * Fires onVisible only on a change from false to true and onInvisible only on a change from
     * true to false. Repeated states are ignored.
     */
    private void notifyVisibility(boolean visible) {
        if (visible && !this.visible) {
            this.visible = true;
            if (listener != null) {
                listener.onVisible(view);
            }
        } else if (!visible && this.visible) {
            this.visible = false;
            if (listener != null) {
                listener.onInvisible(view);
            }
        }
    }

    public interface VisibilityListener {
        void onVisible(View view);

        void onInvisible(View view);
    }
}
