/*
 * Base RecyclerView adapter that keeps its own item list and leaves view creation and binding to
 * subclasses. RecyclerView asks getItemViewType for a type, then onCreateViewHolder, which
 * forwards the shared layout id and the current click listener to createViewHolder. Next it calls
 * onBindViewHolder, which casts the holder to H and passes the item at that position to
 * bindViewHolder. An optional typeSelector decides view types, and setItems replaces the contents
 * and redraws the whole list.
 */
package com.dortabex.center.ui.adapter.base2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, H extends CommonViewHolder >extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected int layoutId;
    protected List<T> data;
    private OnItemClickListener onItemClickListener;
    protected ViewTypeSelector<T> typeSelector;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        // Copying lets setItems clear and refill the first list without touching the caller's
        // list.
        this.data = new ArrayList<>(data);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end get type 0 without reaching the selector; with no selector every
        // real item gets type 1.
        if (position>=data.size()){
            return 0;
        }
        return typeSelector != null ? typeSelector.getViewType(position, getItem(position)) : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder keeps the listener that was set when it was created, so a later
        // setItemClickListener call does not reach holders that already exist.
        return createViewHolder(context, parent, layoutId, viewType, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((H) holder, getItem(position), position);
    }

    /**
     * 统一创建ViewHolder，子类需要实现
     */
    @SuppressWarnings("unchecked")
    protected abstract H createViewHolder(Context context, ViewGroup parent, int layoutId, int viewType, OnItemClickListener onItemClickListener);

    /**
     * 统一绑定ViewHolder，子类需要覆写
     */
    protected abstract void bindViewHolder(H holder, T t, int position);

    private T getItem(int position) {
        // Returns null instead of throwing for positions past the end, so bindViewHolder
        // implementations must accept a null item.
        if (position>=data.size()){
            return null;
        }
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<T> data) {
        // Swaps the list reference without copying it or calling notifyDataSetChanged; later
        // setItems calls clear and refill this list.
        this.data = data;
    }

    public void setItems(List<T> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
