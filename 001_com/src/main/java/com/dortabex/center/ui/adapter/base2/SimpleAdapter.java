/*
 * Adapter base that always builds a CommonViewHolder, so subclasses only have to implement
 * bindViewHolder.
 */
package com.dortabex.center.ui.adapter.base2;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public abstract class SimpleAdapter<T> extends BaseRecyclerAdapter<T, CommonViewHolder> {
    public SimpleAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    @Override
    protected CommonViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId, int viewType, OnItemClickListener onItemClickListener) {
        // With a selector, the layout comes from the view type, so the constructor's layoutId is
        // used only when no selector is set.
        if(typeSelector != null) {
            layoutId = typeSelector.getLayoutRes(viewType);
        }
        return CommonViewHolder.create(context, parent, layoutId, onItemClickListener);
    }

}
