/*
 * Lists gift entries under one header row in a LoadMoreAdapter-based RecyclerView. Row 0 is the
 * header, shown as a download item built from the first data entry. Every later row maps to
 * dataList at position minus one and picks a foreshow or detail view from that entry's start flag.
 * createOtherViewHolder builds a holder for each view type, onBindViewHolder fills it through
 * GiftViewHolder.bind, and taps on detail views go to the adapter's OnItemClickListener.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dortabex.center.bean.GiftDetailItemData;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.DownLoadItemView;
import com.dortabex.center.ui.widget.GiftDetailView;
import com.dortabex.center.ui.widget.GiftForeshowView;

import java.util.List;

public class GiftListAdapter extends LoadMoreAdapter<GiftDetailItemData, RecyclerView.ViewHolder> {

    private Context context;


    private OnItemClickListener clickListener;

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, GiftDetailItemData data, int position, int viewType) {
        bindGiftItem((GiftViewHolder) holder, data, position, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createDefaultViewHolder(parent, viewType);
    }

    public GiftListAdapter(Context context, List<GiftDetailItemData> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        // Each type wraps a custom view built in code rather than inflated; an unknown type falls
        // back to a detail view.
        switch (viewType) {
            case 1001:
                DownLoadItemView item = new DownLoadItemView(context);
                return new GiftViewHolder<GameInfoList>(item);
            case 1002:
                GiftForeshowView giftForeshowView = new GiftForeshowView(context);
                return new GiftViewHolder<GiftDetailItemData>(giftForeshowView);
            case 1003:
                GiftDetailView giftDetailView = new GiftDetailView(context);
                return new GiftViewHolder<GiftDetailItemData>(giftDetailView);
            default:
                giftDetailView = new GiftDetailView(context);
                return new GiftViewHolder<GiftDetailItemData>(giftDetailView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions after the header are shifted by one, e.g. position 3 binds dataList.get(2).
        switch (getItemViewType(position)) {
            case 1001:
                GiftViewHolder gameViewHolder = (GiftViewHolder) holder;
                Gson gson = new Gson();
                // The header reuses the first gift entry as game info by writing it to JSON and
                // parsing that as GameInfoList, so only fields whose JSON names match carry
                // across.
                GameInfoList gameInfoList = gson.fromJson(gson.toJson(dataList.get(0)), GameInfoList.class);
                gameViewHolder.bind(gameInfoList);
                break;
            case 1002:
                GiftViewHolder foreShowholder = (GiftViewHolder) holder;
                foreShowholder.bind(dataList.get(position - 1));
                break;
            case 1003:
                GiftViewHolder giftViewHolder = (GiftViewHolder) holder;
                giftViewHolder.bind(dataList.get(position - 1));
                break;
        }
        // The base class binding runs after the type-specific binding above.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {

        // Row 0 is always the header type, whatever the first entry holds.
        if (position == 0) {
            return 1001;
        } else if (dataList.get(position - 1).getStartflag() == 0) {
            return 1002;
        } else if (dataList.get(position - 1).getStartflag() == 1) {
            return 1003;
        }
        return super.getItemViewType(position);
    }


    /**
     * With four entries the list shows five rows: the header plus one per entry.
     */
    @Override
    public int getItemCount() {
        // One extra row for the header. A null or empty list shows no rows at all.
        return dataList == null || dataList.isEmpty() ? 0 : dataList.size() + 1;
    }


    /**
     * Non-static so that bind can reach the adapter's clickListener; bind chooses its work from
     * the class of itemView, not from the view type.
     */
    public class GiftViewHolder<T> extends RecyclerView.ViewHolder {


        public GiftViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(T data) {

            if (itemView instanceof DownLoadItemView) {

                ((DownLoadItemView) itemView).setData((GameInfoList) data, "default", true, false);
            }

            // The callback reads clickListener only when tapped, so a listener set after binding
            // still receives the click.
            if (itemView instanceof GiftDetailView) {
                ((GiftDetailView) itemView).setOnClickListener(new GiftDetailView.ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
                ((GiftDetailView) itemView).setData((GiftDetailItemData) data);
            }

            if (itemView instanceof GiftForeshowView) {
                ((GiftForeshowView) itemView).setData((GiftDetailItemData) data);
            }
        }

    }

    protected GiftViewHolder createDefaultViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected void bindGiftItem(GiftViewHolder holder, GiftDetailItemData data, int position, int viewType) {

    }

    public interface OnItemClickListener {

        void onClick(View view);

    }
}
