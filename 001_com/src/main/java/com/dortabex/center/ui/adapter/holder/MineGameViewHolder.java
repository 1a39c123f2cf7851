/*
 * Holder whose root item view is cast to MineGameItem and stored for the adapter to bind.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.ui.widget.MineGameItem;

public class MineGameViewHolder extends RecyclerView.ViewHolder {
    public  MineGameItem mineGameItem;

    public MineGameViewHolder(View itemView,int viewType) {
        super(itemView);
        mineGameItem = (MineGameItem) itemView;
    }
}
