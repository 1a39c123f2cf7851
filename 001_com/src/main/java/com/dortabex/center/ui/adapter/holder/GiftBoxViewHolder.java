/*
 * Holder whose item view must itself be a GiftBoxItem; the constructor casts the root and keeps it
 * for binding.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.ui.widget.GiftBoxItem;

public class GiftBoxViewHolder extends RecyclerView.ViewHolder {
    public GiftBoxItem giftBoxItem;

    public GiftBoxViewHolder(View itemView) {
        super(itemView);
        giftBoxItem = (GiftBoxItem) itemView;
    }
}
