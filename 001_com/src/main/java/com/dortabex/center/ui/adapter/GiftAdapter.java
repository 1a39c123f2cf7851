/*
 * Shows gifts in a LoadMoreAdapter list, wrapping each GiftDetail in a new GiftBoxItem view
 * through GiftBoxViewHolder. Creation and binding come in through the base class hooks
 * createItemViewHolder and bindItemViewHolder. These delegate to the overridable createGiftHolder
 * and bindGift, while the onBindViewHolder and getItemViewType overrides only call through to the
 * base.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dortabex.center.bean.GiftDetail;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.adapter.holder.GiftBoxViewHolder;
import com.dortabex.center.ui.widget.GiftBoxItem;

import java.util.List;

public class GiftAdapter extends LoadMoreAdapter {

    private Context context;

    public GiftAdapter(Context context, List<GiftDetail> dataSet) {
        super(dataSet);
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createGiftHolder(parent, viewType);
    }

    @Override
    protected void bindItemViewHolder(final RecyclerView.ViewHolder holder, Object obj, final int position, final int itemType) {
        // The base passes the item as Object; the cast assumes the data set holds only GiftDetail
        // entries.
        bindGift((GiftBoxViewHolder) holder, (GiftDetail) obj, position, itemType);
    }

    protected GiftBoxViewHolder createGiftHolder(ViewGroup parent, int viewType) {
        final GiftBoxItem view = new GiftBoxItem(context);
        return new GiftBoxViewHolder(view);
    }

    protected void bindGift(GiftBoxViewHolder holder, GiftDetail giftDetail, final int position, int itemType) {
        holder.giftBoxItem.setData(giftDetail);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
