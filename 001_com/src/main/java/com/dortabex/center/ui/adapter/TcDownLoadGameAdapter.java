/*
 * Lists download entries with a selectable image per row, built as TcDownLoadGameItemView1 and
 * bound in onBindViewHolder after the load-more base class binding. Each bind writes the row index
 * into the entity. Taps on the select image go to an OnImageClickListener with that index.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.fragment.DownloadListFragment;
import com.dortabex.center.ui.widget.TcDownLoadGameItemView1;

import java.util.List;

public class TcDownLoadGameAdapter extends LoadMoreAdapter<DownLoadGameEntity, RecyclerView.ViewHolder> {
    private Context context;
    private List<DownLoadGameEntity> entities;
    private DownloadListFragment fragment;

    public TcDownLoadGameAdapter(Context context, List<DownLoadGameEntity> list) {
        super(list);
        this.context = context;
        this.entities = list;
    }

    public void setFragment(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final DownLoadGameEntity downLoadEntity = entities.get(position);
        // Stores the bind-time index on the entity itself; it is rewritten each time the row is
        // rebound.
        downLoadEntity.setPosition(position);
        TcDownLoadGameViewHolder downLoadGameViewHolder = (TcDownLoadGameViewHolder) holder;
        downLoadGameViewHolder.itemView.setData(downLoadEntity);
        // The position captured here is the one at bind time, so if rows move without a rebind,
        // onImageClick still receives the old index. Taps are dropped while no listener is set.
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
        // Every item row gets a new TcDownLoadGameItemView1 built from the stored context,
        // whatever the view type.
        return new TcDownLoadGameViewHolder(new TcDownLoadGameItemView1(context));
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, DownLoadGameEntity list, int position, int viewType) {

    }

    private class TcDownLoadGameViewHolder extends RecyclerView.ViewHolder {
        public TcDownLoadGameItemView1 itemView;

        public TcDownLoadGameViewHolder(View view) {
            super(view);
            itemView = (TcDownLoadGameItemView1) view;
        }
    }

    /**
     * Set through setClickListener; TcDownLoadGameSelectAdapter uses the same callback type.
     */
    private OnImageClickListener clickListener;
    /**
     * Receives the tapped select image and the adapter position of its row.
     */
    public interface OnImageClickListener {
        void onImageClick(View view,int position);
    }

    public void setClickListener(OnImageClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
