package com.dortabex.center.ui.recycler;

import android.view.View;

import com.dortabex.center.ui.adapter3.BaseViewHolder;

/**
 * Row holder of CommonAdapter: the view that the ItemViewFactory built for the row's type, with
 * BaseViewHolder's cached child lookup.
 */
public class ItemViewHolder extends BaseViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
