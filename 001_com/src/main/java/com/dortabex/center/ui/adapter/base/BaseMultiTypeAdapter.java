package com.dortabex.center.ui.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * LoadMoreAdapter whose rows are built and bound through createItemHolder and bindItem. items is
 * the list handed to the constructor, the same list the load-more footer logic works on. Types
 * other than item, header and footer go to createTypedViewHolder; when a subclass offers an empty
 * holder (createEmptyHolder), an empty list shows that one row.
 */
public abstract class BaseMultiTypeAdapter<T, VH extends RecyclerView.ViewHolder> extends LoadMoreAdapter<T, VH> {

    protected static final int TYPE_EMPTY = 103;

    protected List<T> items;
    /**
     * Whether createEmptyHolder gives a holder; asked once, when the adapter is attached.
     */
    private boolean hasEmptyRow;

    public BaseMultiTypeAdapter(List<T> items) {
        super(items);
        this.items = dataList;
    }

    protected abstract VH createItemHolder(ViewGroup parent, int viewType);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position, int viewType);

    /**
     * Holder for the types the subclass reports besides item, header and footer; none here.
     */
    protected RecyclerView.ViewHolder createTypedViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Holder shown alone while the list is empty; none here, and then an empty list has no rows.
     */
    protected RecyclerView.ViewHolder createEmptyHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public boolean isLoadMoreEnabled() {
        return hasFooter();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        hasEmptyRow = createEmptyHolder(recyclerView, TYPE_EMPTY) != null;
    }

    private boolean showsEmptyRow() {
        return hasEmptyRow && (dataList == null || dataList.isEmpty());
    }

    @Override
    public int getItemCount() {
        return showsEmptyRow() ? 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyRow() ? TYPE_EMPTY : super.getItemViewType(position);
    }

    @Override
    protected VH createItemViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    protected void bindItemViewHolder(VH holder, T t, int position, int viewType) {
        bindItem(holder, t, position, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return createEmptyHolder(viewGroup, viewType);
        }
        return createTypedViewHolder(viewGroup, viewType);
    }

    /**
     * The load-more footer row; its state is bound by LoadMoreAdapter.
     */
    public class FooterViewHolder extends FooterHolder {
        public FooterViewHolder(View view, int viewType) {
            super(view, viewType);
        }
    }
}
