/*
 * Adapts a list of gift details into rows, each a GiftBoxItem view built in code rather than
 * inflated from a layout. The two base-adapter hook overrides route to createGiftHolder and
 * bindGift, which build the holder and hand the item to the view's setData.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dortabex.center.bean.GiftDetail;
import com.dortabex.center.ui.adapter.holder.GiftBoxViewHolder;
import com.dortabex.center.ui.adapter.base.BaseMultiTypeAdapter;
import com.dortabex.center.ui.widget.GiftBoxItem;

import java.util.List;

public class GiftBoxAdapter extends BaseMultiTypeAdapter {

    private Context context;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item, int position, int viewType) {
        // The casts assume each item is a GiftDetail and each holder came from createGiftHolder;
        // any other type fails with a ClassCastException.
        bindGift((GiftBoxViewHolder) holder, (GiftDetail) item, position, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createGiftHolder(parent, viewType);
    }




    public GiftBoxAdapter(Context context, List<GiftDetail> list){
        super(list);
        this.context = context;
    }






    protected GiftBoxViewHolder createGiftHolder(ViewGroup parent, int viewType) {
        // viewType is not used here; each holder wraps a fresh GiftBoxItem.
        GiftBoxItem giftBoxItem = new GiftBoxItem(context);
        return new GiftBoxViewHolder(giftBoxItem);
    }

    protected void bindGift(GiftBoxViewHolder holder, GiftDetail item, int position, int viewType) {
        holder.giftBoxItem.setData(item);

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
