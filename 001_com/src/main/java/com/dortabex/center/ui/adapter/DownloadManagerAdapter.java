package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.dortabex.center.R;
import com.dortabex.center.ui.adapter.base.BaseMultiTypeAdapter;
import com.dortabex.center.ui.adapter.holder.ManagerItemViewHolder;
import com.dortabex.center.ui.fragment.DownloadManagerFragment;

import java.util.List;

/**
 * Download task rows on BaseMultiTypeAdapter. Every row is a ManagerItemViewHolder bound to one
 * DownloadInfo task. Rows can ask the owning fragment to reload the list.
 */
public class DownloadManagerAdapter extends BaseMultiTypeAdapter {

    private List<DownloadInfo> tasks;
    private Context context;
    private DownloadManagerFragment managerFragment;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item, int position, int itemType) {
        // The casts assume the base only passes holders from createItemHolder and items from
        // the task list.
        bindManagerItem((ManagerItemViewHolder)holder, (DownloadInfo) item, itemType,position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createManagerViewHolder(parent,viewType);
    }

    /**
     * 创建空数据 View Holder，如无需要，返回 null
     *
     * @param parent   父容器
     * @param viewType 该 View Holder 类型
     * @return View Holder
     */
    @Override
    protected RecyclerView.ViewHolder createEmptyHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public DownloadManagerAdapter(Context context, List<DownloadInfo> tasks) {
        // The base and this class share the same list reference, so both always see the same
        // tasks.
        super(tasks);
        this.context = context;
        this.tasks = tasks;
    }

    public void setManagerFragment(DownloadManagerFragment managerFragment) {
        this.managerFragment = managerFragment;
    }

    protected ManagerItemViewHolder createManagerViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout's root layout_ attributes are not applied
        // against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_game_list, null);
        return new ManagerItemViewHolder(view);
    }

    protected void bindManagerItem(ManagerItemViewHolder holder, DownloadInfo data, int itemType, int pos) {
        holder.managerItemView.bindTask(data,this);
        // Only the last row gets setLineGone(false); every other row, and any bind while the list
        // is null or empty, gets true.
        if (tasks != null && tasks.size() != 0) {
            if (pos == tasks.size() - 1) {
                holder.managerItemView.setLineGone(false);
            } else {
                holder.managerItemView.setLineGone(true);
            }
        } else {
            holder.managerItemView.setLineGone(true);
        }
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
     * setManagerFragment must be called first, because managerFragment is used without a null
     * check.
     */
    public void refreshDownloads() {
        managerFragment.refreshDownloadList();
    }

}
