/*
 * Tracks the last visible adapter position of a RecyclerView and asks for more data when scrolling
 * stops near the end. onScrolled detects the layout manager kind once and updates
 * lastVisiblePosition on each scroll, and onScrollStateChanged reads that value when the list
 * settles. Every event is also forwarded to an optional ScrollCallback, whose onLoadMore is the
 * paging trigger.
 */
package com.dortabex.center.ui.fragment.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * recycleView 滑动加载更多数据的回调类
 */
public class OnRecyclerViewScrollImpl extends RecyclerView.OnScrollListener {

    /**
     * Stays null until the first onScrolled call and is then fixed, so the RecyclerView is
     * expected to keep the same kind of layout manager.
     */
    protected OnRecyclerViewScrollImpl.LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * Starts at 0 and changes only in onScrolled, so a state change before any scroll sees 0.
     */
    private int lastVisiblePosition;

    /**
     * Per-span buffer for staggered grids, sized to the span count on first use and then reused.
     */
    private int[] lastPositions;
    /**
     * 记录RecyclerView当前的滑动状态
     */
    private int scrollState = 0;
    /*
    * 提供自定义接口，回调滑动状态
    * */
    private ScrollCallback scrollCallback;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The raw scroll is forwarded before the position is recomputed.
        if(scrollCallback!=null){
            scrollCallback.onScrolled2(recyclerView, dx, dy);
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManagerType == null) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
            } else {
                // Any other layout manager is rejected on the first scroll event.
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutManagerType) {
            case LINEAR:
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                // Staggered grids report one last position per span and the largest one counts;
                // spans at 14, 16 and 15 give 16.
                lastVisiblePosition = findMaxPosition(lastPositions);
                break;
        }
    }
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        final int count = layoutManager.getChildCount();
        final int size = layoutManager.getItemCount();
        if(scrollCallback!=null){
            scrollCallback.onScrollStateChanged2(recyclerView, newState);
        }
        // Load more fires when scrolling comes to rest, children are laid out and the last visible
        // position is within two of the end. With 20 items, position 18 triggers it and 17 does
        // not. The count > 0 test matters for an empty list, where size - 2 is -2 and even -1
        // would pass.
        if (count > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE&&lastVisiblePosition >= size - 2) {
            if(scrollCallback!=null){
                scrollCallback.onLoadMore(recyclerView, newState);
            }
        }
    }
    /**
     * 获取最大的位置
     *
     */
    private int findMaxPosition(int[] positions) {
        // positions must hold at least one entry, since the first is read before the loop.
        int max = positions[0];
        for (int value : positions) {
            max = value > max ? value : max;
        }
        return max;
    }

    /**
     * 初始化滑动事件回调，设置对recycleview添加滑动回调实现
     * @param callback
     */
    public void setCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    public void clearCallback(){
        // Dropping the reference stops all forwarding and load-more calls.
        if(scrollCallback!=null)scrollCallback = null;
    }

    /**
     * onScrolled2 and onScrollStateChanged2 receive the listener's own arguments, while onLoadMore
     * is raised only from onScrollStateChanged.
     */
    public interface ScrollCallback{
        void onScrolled2(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged2(RecyclerView recyclerView, int newState);

        void onLoadMore(RecyclerView recyclerView, int newState);
    }

    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }


}
