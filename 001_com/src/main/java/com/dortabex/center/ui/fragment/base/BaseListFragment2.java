package com.dortabex.center.ui.fragment.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;

import java.util.List;

/**
 * RecyclerFragment for the list pages that keep their rows in dataList, the same list as the
 * base's items. Adds switches for load-more and the automatic first load, and the header's new-message
 * dot.
 */
public abstract class BaseListFragment2<T> extends RecyclerFragment<T, RecyclerView.Adapter> {

    protected List<T> dataList = items;

    private boolean loadMoreEnabled = true;
    private boolean autoLoad = true;

    /**
     * With false, scrolling to the end no longer asks for the next page.
     */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * With false, the page loads only when the subclass asks for it.
     */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    /**
     * Shows or hides the new-message dot of the page's header.
     */
    public void setMessageTipVisible(boolean visible) {
        View tip = contentView != null ? contentView.findViewById(R.id.dot_view) : null;
        if (tip != null) {
            tip.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean shouldAutoLoad() {
        return autoLoad;
    }

    @Override
    public void onLoadMore(RecyclerView view, int newState) {
        if (loadMoreEnabled) {
            super.onLoadMore(view, newState);
        }
    }

    protected Object getItemAt(int i) {
        return i >= 0 && i < dataList.size() ? dataList.get(i) : null;
    }
}
