package com.dortabex.center.ui.fragment.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.ui.widget.HeaderScrollHelper;

/**
 * RecyclerFragment shown as one page of a pager (the video screen's related and comment pages);
 * the pager reads the page's scrolling list through getRecyclerView.
 */
public abstract class RecyclerPageFragment<T> extends RecyclerFragment<T, RecyclerView.Adapter>
        implements HeaderScrollHelper.HeaderViewProvider {

    public View getRecyclerView() {
        return recyclerView;
    }

    /**
     * The pager's header scroller follows this page's list.
     */
    @Override
    public View getScrollableView() {
        return getRecyclerView();
    }
}
