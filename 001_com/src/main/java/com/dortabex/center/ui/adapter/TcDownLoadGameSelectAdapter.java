/*
 * Shows the same TcDownLoadGameItemView1 rows as the download list adapter, bound from the
 * constructor list after the base binding. Select-image taps are forwarded to a
 * TcDownLoadGameAdapter.OnImageClickListener. Unlike that adapter, it does not write the row index
 * into each entity.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.TcDownLoadGameItemView1;

import java.util.List;

public class TcDownLoadGameSelectAdapter extends LoadMoreAdapter<DownLoadGameEntity, RecyclerView.ViewHolder> {
    private Context context;
    private List<DownLoadGameEntity> entities;
    /**
     * Reuses the listener type declared by TcDownLoadGameAdapter, so one implementation can serve
     * both adapters.
     */
    private TcDownLoadGameAdapter.OnImageClickListener clickListener;

    public TcDownLoadGameSelectAdapter(Context context, List<DownLoadGameEntity> list) {
        super(list);
        this.context = context;
        this.entities = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // entities is the list given to the constructor, also handed to the base class. The cast
        // below assumes the holder came from createItemViewHolder.
        final DownLoadGameEntity downLoadEntity = entities.get(position);
        TcDownLoadGameSelectViewHolder downLoadGameViewHolder = (TcDownLoadGameSelectViewHolder) holder;
        downLoadGameViewHolder.itemView.setData(downLoadEntity);
        // Taps are dropped while no listener is set; otherwise the position captured at this bind
        // is passed on, even if the row has moved since.
        downLoadGameViewHolder.itemView.setOnSelectImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    clickListener.onImageClick(v,position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new TcDownLoadGameSelectViewHolder(new TcDownLoadGameItemView1(context));
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        // Returns null, so no view types beyond the item rows are built here.
        return null;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, DownLoadGameEntity list, int position, int viewType) {

    }

    private class TcDownLoadGameSelectViewHolder extends RecyclerView.ViewHolder {
        public TcDownLoadGameItemView1 itemView;

        public TcDownLoadGameSelectViewHolder(View view) {
            super(view);
            itemView = (TcDownLoadGameItemView1) view;
        }
    }

    public void setClickListener(TcDownLoadGameAdapter.OnImageClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
