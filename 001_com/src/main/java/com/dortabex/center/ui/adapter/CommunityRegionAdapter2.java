/*
 * Shows a list of region entries in three layouts chosen by each entity's type: 1 for followed
 * regions, 2 for recommended regions and 3 for a plain region row. getItemViewType reads the type,
 * and onCreateViewHolder builds the matching custom view wrapped in a holder named for that kind.
 * onBindViewHolder casts holder.itemView back to that view and hands it the entity and the shared
 * RegionListener.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.bean.CommunityAllRegionEntity;
import com.dortabex.center.ui.widget.CommunityAllRegionFollowView;
import com.dortabex.center.ui.widget.CommunityAllRegionItemView;
import com.dortabex.center.ui.widget.CommunityAllRegionRecommendFollowView;

import java.util.List;

public class CommunityRegionAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RegionListener listener;
    private Activity activity;
    /**
     * Held by reference and read without null checks in getItemCount, getItemViewType and
     * onBindViewHolder, so it must be non-null.
     */
    private List<CommunityAllRegionEntity> regions;
    public CommunityRegionAdapter2(Activity activity, List<CommunityAllRegionEntity> regions) {
        this.activity = activity;
        this.regions = regions;
    }
    public void setRegions(List<CommunityAllRegionEntity> regions) {
        this.regions = regions;
        // Replaces the list reference and redraws all rows.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only types 1, 2 and 3 produce a holder.
        switch (viewType) {
            case 1: //我的关注
                CommunityAllRegionFollowView view = new CommunityAllRegionFollowView(activity);
                holder = new FollowHolder(view);
                break;
            case 2: //推荐关注
                CommunityAllRegionRecommendFollowView view2 = new CommunityAllRegionRecommendFollowView(activity);
                holder = new RecommendFollowHolder(view2);
                break;
            case 3: // item
                CommunityAllRegionItemView view3 = new CommunityAllRegionItemView(activity);
                holder = new RegionItemHolder(view3);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
            int position) {
        // The type is looked up again from the same entity, so the cast below matches the view
        // built for that type in onCreateViewHolder.
        int type = getItemViewType(position);
        CommunityAllRegionEntity entity = regions.get(position);
        switch (type) {
        // The listener is passed at bind time, so a listener set later reaches only rows bound
        // after that.
        case 1:
            ((CommunityAllRegionFollowView)holder.itemView).bindFollowRegions(entity, listener);
            break;
        case 2:
            ((CommunityAllRegionRecommendFollowView)holder.itemView).bindRecommendRegions(entity, listener);
            break;
        case 3:
            ((CommunityAllRegionItemView)holder.itemView).bindRegions(entity, listener);
            break;
        }
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    /**
     * The three holder classes add nothing to ViewHolder; they only mark the row kind, and binding
     * goes through itemView.
     */
    public class FollowHolder extends RecyclerView.ViewHolder{
        public FollowHolder(View itemView) {
            super(itemView);
        }
    }
    public class RecommendFollowHolder extends RecyclerView.ViewHolder{
        public RecommendFollowHolder(View itemView) {
            super(itemView);
        }
    }
    public class RegionItemHolder extends RecyclerView.ViewHolder{
        public RegionItemHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes come straight from the data and must be 1, 2 or 3, as onCreateViewHolder
        // handles.
        return regions.get(position).getType();
    }

    public void setListener(RegionListener listener) {
        this.listener = listener;
    }

    public interface RegionListener {
        void onRegionChanged();
    }
}
