/*
 * Shows download entries in a RecyclerView through the load-more base class, one
 * DownLoadGameItemView per row. Binding is done directly in onBindViewHolder from the list passed
 * to the constructor, after the base class has bound the holder. The base bindItemViewHolder hook
 * is left empty.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.bean.DownLoadGameEntity;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.DownLoadGameItemView;

import java.util.List;

public class DownLoadGameAdapter extends LoadMoreAdapter<DownLoadGameEntity, RecyclerView.ViewHolder> {
    private Context context;
    private List<DownLoadGameEntity> entities;

    public DownLoadGameAdapter(Context context, List<DownLoadGameEntity> list) {
        super(list);
        this.context = context;
        this.entities = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first. The cast then assumes the holder came from
        // createItemViewHolder. entities is the same list object handed to the base constructor.
        super.onBindViewHolder(holder, position);
        final DownLoadGameEntity downLoadEntity = entities.get(position);
        DownLoadGameViewHolder downLoadGameViewHolder = (DownLoadGameViewHolder) holder;
        downLoadGameViewHolder.itemView.setData(downLoadEntity);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every item row gets a new DownLoadGameItemView built from the stored context, whatever
        // the view type.
        return new DownLoadGameViewHolder(new DownLoadGameItemView(context));
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        // No holders are built for other view types here.
        return null;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, DownLoadGameEntity list, int position, int viewType) {

    }

    private class DownLoadGameViewHolder extends RecyclerView.ViewHolder {
        public DownLoadGameItemView itemView;

        public DownLoadGameViewHolder(View view) {
            super(view);
            itemView = (DownLoadGameItemView) view;
        }
    }
}
