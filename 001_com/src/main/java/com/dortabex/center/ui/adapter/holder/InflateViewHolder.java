/*
 * Holder that inflates its own layout from the parent's context without attaching it to the
 * parent; subclasses override the empty bind to fill it from an item.
 */
package com.dortabex.center.ui.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class InflateViewHolder<T>  extends RecyclerView.ViewHolder {

    public InflateViewHolder(int res, ViewGroup parent, int layoutPosition) {
        super(((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(res, parent, false));
    }

    public void bind(T bean, int position) {
    }
}
