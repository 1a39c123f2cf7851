/*
 * Holder that finds the ManagerItemView by its item_view id inside the row layout, once, at
 * construction, instead of casting the root view.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.ManagerItemView;

public class ManagerItemViewHolder extends RecyclerView.ViewHolder {
    public ManagerItemView managerItemView;

    public ManagerItemViewHolder(View itemView) {
        super(itemView);
        managerItemView = (ManagerItemView) ViewFinder.findView(itemView,R.id.item_view);
    }
}
