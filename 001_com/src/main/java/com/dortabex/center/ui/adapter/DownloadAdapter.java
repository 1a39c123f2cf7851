/*
 * Adapts a list of DownloadInfo entries to rows inside the LoadMoreAdapter base, which calls
 * createItemViewHolder and bindItemViewHolder for data rows. Those two overrides forward to typed
 * helpers that inflate the manager game row layout into a ManagerItemViewHolder and hand each
 * DownloadInfo to its item view. Whether a row shows its divider depends on where that row sits in
 * the downloads list, and refresh asks the owning DownloadListFragment to reload its list.
 */
package com.dortabex.center.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.dortabex.center.R;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.adapter.holder.ManagerItemViewHolder;
import com.dortabex.center.ui.fragment.DownloadListFragment;

import java.util.List;

/**
 * Des: 下载列表适配器
 */
public class DownloadAdapter extends LoadMoreAdapter {
    private DownloadListFragment fragment;

    private List<DownloadInfo> downloads;

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected ManagerItemViewHolder createDownloadViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_game_list, null);
        return new ManagerItemViewHolder(view);
    }

    /**
     * Binds the info and passes this adapter to the item view, then sets the divider. Example:
     * with three downloads, position 2 gets setLineGone(false) and positions 0 and 1 get true; a
     * null or empty list hides the line on every row.
     */
    protected void bindDownloadViewHolder(ManagerItemViewHolder itemHolder, DownloadInfo dataBean, int position, int viewType){
        itemHolder.managerItemView.bindData(dataBean, this);
        // only the last item shows its divider line
        if (downloads!=null&&downloads.size()!=0&&position==downloads.size()-1){
            itemHolder.managerItemView.setLineGone(false);
        }else{
            itemHolder.managerItemView.setLineGone(true);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createDownloadViewHolder(parent,viewType);
    }

    /**
     * Every data entry must be a DownloadInfo and every holder a ManagerItemViewHolder, or the casts
     * throw.
     */
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object dataBean, int position, int viewType) {
        bindDownloadViewHolder((ManagerItemViewHolder) holder,(DownloadInfo) dataBean,position,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Does nothing when no fragment is set.
     */
    public void refresh() {
        if (fragment != null) {
            fragment.refreshDownloadList();
        }
    }

}
