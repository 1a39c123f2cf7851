/*
 * Lists community regions in a RecyclerView whose row layout is chosen by each
 * CommunityAllRegionEntity's own type code. Types 1, 3, 4 and 5 each map to one custom view
 * created in onCreateViewHolder. onBindViewHolder casts itemView back to that view and passes it
 * the part of the entity it needs, together with the same click listener for every row. The search
 * keyword is stored by setRegions and, within this adapter, reaches only the two search row types,
 * 4 and 5.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dortabex.center.bean.CommunityAllRegionEntity;
import com.dortabex.center.bean.SelectRegionTopicBean;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.SearchRegionGroupView;
import com.dortabex.center.ui.widget.SearchRegionTopicView;
import com.dortabex.center.ui.widget.SelectRegionFollowView;
import com.dortabex.center.ui.widget.SelectRegionGroupView;

import java.util.List;

public class CommunityRegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CommunityAllRegionEntity> regions;
    private Activity activity;
    private OnRegionClickListener listener;
    /**
     * Set only through setRegions, so it is null until the first call, and rows bound before then
     * get a null keyword.
     */
    private String keyword;

    public CommunityRegionAdapter(List<CommunityAllRegionEntity> regions, Activity activity, OnRegionClickListener listener){
        this.regions = regions;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Swaps in a new list and keyword together and redraws every row, since no finer change
     * information is kept.
     */
    public void setRegions(List<CommunityAllRegionEntity> regions, String keyword) {
        this.regions = regions;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's getType value is used directly as the view type, so it has to be one of the
        // codes handled in onCreateViewHolder; any other value gets a null holder there.
        return regions.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                return new ItemViewHolder(new SelectRegionFollowView(activity));
            }
            case 3: {
                return new ItemViewHolder(new SelectRegionGroupView(activity));
            }
            case 4: {
                return new ItemViewHolder(new SearchRegionTopicView(activity));
            }
            case 5: {
                return new ItemViewHolder(new SearchRegionGroupView(activity));
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                SelectRegionFollowView selectRegionFollowView = (SelectRegionFollowView)holder.itemView;
                // The follow row binds only the entity's followed-region list, not the entity
                // itself.
                selectRegionFollowView.bindRegions(regions.get(position).getFollowRegionList(), listener);
                break;
            }
            case 3: {
                SelectRegionGroupView selectRegionGroupView = (SelectRegionGroupView)holder.itemView;
                selectRegionGroupView.bind(regions.get(position), listener);
                break;
            }
            case 4: {
                SearchRegionTopicView searchRegionTopicView = (SearchRegionTopicView)holder.itemView;
                // Topic search rows get the topic bean plus the current keyword.
                searchRegionTopicView.bindWithListener(regions.get(position).getTopicListBean(), keyword, listener);
                break;
            }
            case 5: {
                SearchRegionGroupView searchRegionGroupView = (SearchRegionGroupView)holder.itemView;
                searchRegionGroupView.bind(regions.get(position), keyword, listener);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return regions == null ? 0 : regions.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Once detached, the listener is null. Views bound after that would receive null for it;
        // the activity is kept so rows can still be created after the adapter is attached again.
        listener = null;
    }

    /**
     * Callback that the row views receive; it reports the chosen topic as a SelectRegionTopicBean.
     */
    public interface OnRegionClickListener {

        void onTopicClick(SelectRegionTopicBean topic);

    }

}
