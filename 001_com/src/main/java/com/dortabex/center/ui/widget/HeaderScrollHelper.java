/*
 * Decides whether the scrollable view supplied by a HeaderViewProvider is scrolled to its top, and
 * flings that view with a given velocity. isScrollableViewAtTop asks the provider for the view on
 * every call and picks one test per kind of view. RecyclerViews go through checkRecyclerViewAtTop,
 * which chooses the plain top test or the offset test from the hasOffset, offsetPosition and
 * offsetTop fields that the three setters fill. Those fields are read at each check, so they must
 * be set before the check they should affect. Without a provider the check returns false and a
 * fling does nothing.
 */
package com.dortabex.center.ui.widget;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class HeaderScrollHelper {

    /**
     * Source of the current scrollable view; it stays null until setHeaderViewProvider is called.
     */
    private HeaderViewProvider scrollableProvider;

    /**
     * When true, RecyclerView checks compare against offsetPosition and offsetTop instead of
     * position 0 at top 0.
     */
    private boolean hasOffset;
    private int offsetPosition;
    private int offsetTop;


    /**
     * 设置自定义头部viewProvider
     *
     * @param scrollableProvider viewProvider
     */
    public void setHeaderViewProvider(HeaderViewProvider scrollableProvider) {
        this.scrollableProvider = scrollableProvider;
    }

    /**
     * 由HeaderViewProvider提供当前可滚动的View，
     * 未设置HeaderViewProvider时返回null
     */
    private View getCurrentScrollableView() {
        // With no provider there is no view to test or fling; isScrollableViewAtTop turns this
        // null into false.
        if (scrollableProvider == null) {
            return null;
        }
        return scrollableProvider.getScrollableView();
    }


    /**
     * Read once when the helper is created, then compared in flingScrollableView to choose between
     * fling and smoothScrollBy.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * 该Helper类的使用者需要将自己的scrollableView传入，
     * 返回scrollableView是否已经滑动到顶部
     */
    public boolean isScrollableViewAtTop() {
        // Any exception lands in the catch and yields false, including the IllegalStateException
        // thrown below for an unsupported view type, so callers never get an exception from here.
        try {
            Log.d("HeaderScrollHelper", "1");
            View scrollableView = getCurrentScrollableView();
            if (scrollableView == null) {
                Log.d("HeaderScrollHelper", "2");
                return false;
            }

            // The checks run in a fixed order, and a view is handled by the first type it is an
            // instance of.
            if (scrollableView instanceof AdapterView) {
                Log.d("HeaderScrollHelper", "3");
                return isAdapterViewAtTop((AdapterView) scrollableView);
            }

            if (scrollableView instanceof ScrollView) {
                Log.d("HeaderScrollHelper", "4");
                return isScrollViewAtTop((ScrollView) scrollableView);
            }

            if (scrollableView instanceof RecyclerView) {
                Log.d("HeaderScrollHelper", "5");
                Log.d("HeaderScrollHelper", "" + checkRecyclerViewAtTop((RecyclerView) scrollableView, hasOffset, offsetPosition, offsetTop));
                return checkRecyclerViewAtTop((RecyclerView) scrollableView, hasOffset, offsetPosition, offsetTop);
            }

            if (scrollableView instanceof WebView) {
                Log.d("HeaderScrollHelper", "6");
                return isWebViewAtTop((WebView) scrollableView);
            }
            Log.d("HeaderScrollHelper", "7");
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The fields are passed in as arguments, so the result depends on the values they hold at this
     * call.
     */
    private boolean checkRecyclerViewAtTop(RecyclerView recyclerView, boolean hasOffset, int offsetPosition, int offsetTop) {
        Log.d("HeaderScrollHelper", "isHasOffset:" + hasOffset);
        if (hasOffset) {
            return isRecyclerViewAtOffset(recyclerView, offsetPosition, offsetTop);
        } else {
            return isRecyclerViewAtTop(recyclerView);
        }
    }

    /**
     * Returns true when the list has no children, or when item 0 is the first visible item and its
     * top edge is at exactly 0 pixels. For example, first position 0 with top -12 means the first
     * item is partly scrolled off, so the result is false.
     */
    private boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                int firstVisibleItemPosition =
                        ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                View topChildView = recyclerView.getChildAt(0);
                int topChildTop = topChildView != null ? topChildView.getTop() : 0;
                Log.d("HeaderScrollHelper", "childAt.getTop():" + topChildTop);
                Log.d("HeaderScrollHelper", "firstVisibleItemPosition:" + firstVisibleItemPosition);
                if (topChildView == null ||
                        (firstVisibleItemPosition == 0 && topChildTop == 0)) {
                    return true;
                }
            }
            // GridLayoutManager extends LinearLayoutManager, so a grid that failed the branch
            // above gets this second test, which accepts item 0 only when its top is exactly 72
            // pixels.
            if (lm instanceof GridLayoutManager) {
                int firstVisibleItemPosition =
                        ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                View topChildView = recyclerView.getChildAt(0);

                if (topChildView == null ||
                        (firstVisibleItemPosition == 0 && topChildView.getTop() == 72)) {
                    return true;
                }
            }

        }


        return false;
    }

    /**
     * Same shape as isRecyclerViewAtTop, but the linear test needs the first visible position and
     * its top to equal the given values. For example, position 2 with top -40 matches only when
     * offsetPosition is 2 and offsetTop is -40.
     */
    private boolean isRecyclerViewAtOffset(RecyclerView recyclerView, int firstItemPosition, int firstItemTop) {

        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                int firstVisibleItemPosition =
                        ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                View topChildView = recyclerView.getChildAt(0);
                int topChildTop = topChildView != null ? topChildView.getTop() : 0;
                Log.d("HeaderScrollHelper", "childAt.getTop():" + topChildTop);
                Log.d("HeaderScrollHelper", "firstVisibleItemPosition:" + firstVisibleItemPosition);
                if (topChildView == null ||
                        (firstVisibleItemPosition == firstItemPosition && topChildTop == firstItemTop)) {
                    return true;
                }
            }
            // This grid test still compares against position 0 and top 72, not against the offset
            // arguments.
            if (lm instanceof GridLayoutManager) {
                int firstVisibleItemPosition =
                        ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                View topChildView = recyclerView.getChildAt(0);

                if (topChildView == null ||
                        (firstVisibleItemPosition == 0 && topChildView.getTop() == 72)) {
                    return true;
                }
            }

        }


        return false;
    }

    /**
     * Same rule as the linear RecyclerView test: true when there are no children, or when position
     * 0 is first and its child's top is at 0.
     */
    private boolean isAdapterViewAtTop(AdapterView adapterView) {
        if (adapterView != null) {
            int firstVisibleItemPosition = adapterView.getFirstVisiblePosition();
            View topChildView = adapterView.getChildAt(0);
            if (topChildView == null ||
                    (firstVisibleItemPosition == 0 && topChildView.getTop() == 0)) {
                return true;
            }
        }
        return false;
    }

    private boolean isScrollViewAtTop(ScrollView scrollView) {
        if (scrollView != null) {
            // A scroll offset of 0 means the content is not scrolled; the <= also accepts negative
            // values.
            return scrollView.getScrollY() <= 0;
        }
        return false;
    }

    private boolean isWebViewAtTop(WebView webView) {
        if (webView != null) {
            // Uses the WebView's vertical scroll offset the same way as isScrollViewAtTop.
            return webView.getScrollY() <= 0;
        }
        return false;
    }


    /**
     * 当前该滑动的ScrollableView，
     * 自己去实现fling方法，
     * 保证当前关联的ScrollableView是自动滑动效果
     */
    @SuppressLint("NewApi")
    public void flingScrollableView(int velocityY, int firstItemPosition, int firstItemTop) {
        // Picks a branch by view type; a null view or any other type matches no branch, and
        // nothing happens.
        View scrollableView = getCurrentScrollableView();

        if (scrollableView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollableView;
            // AbsListView.fling exists only from Lollipop on. Older systems use smoothScrollBy
            // instead, which gets firstItemPosition and firstItemTop as its two arguments and does
            // not use velocityY.
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                absListView.fling(velocityY);
            } else {
                absListView.smoothScrollBy(firstItemPosition, firstItemTop);
            }
        } else if (scrollableView instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) scrollableView;
            scrollView.fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            // Horizontal velocity is 0 for both RecyclerView and WebView, so only vertical motion
            // is started.
            recyclerView.fling(0, velocityY);
        } else if (scrollableView instanceof WebView) {
            WebView webView = (WebView) scrollableView;
            webView.flingScroll(0, velocityY);
        }
    }

    /**
     * Together with the two setters below, this sets up the RecyclerView test; new values take
     * effect on the next isScrollableViewAtTop call.
     */
    public void setHasOffset(boolean hasOffset) {
        this.hasOffset = hasOffset;
    }

    public void setOffsetPosition(int offsetPosition) {
        this.offsetPosition = offsetPosition;
    }

    public void setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
    }

    /**
     * 提供当前需要判断和滑动的可滚动View
     */
    public interface HeaderViewProvider {
        /**
         * Called again at each check and fling, so the returned view may differ between calls.
         */
        View getScrollableView();
    }
}
