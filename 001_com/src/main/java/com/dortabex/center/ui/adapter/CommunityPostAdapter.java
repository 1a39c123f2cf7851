/*
 * Lists community posts in a RecyclerView, picking a row view from the item type stored on each
 * PostItemEntity, with type 101 reserved for the loading footer. Row views are created here from
 * the activity, but their content is filled by an OnItemBindListener set from outside. Without a
 * listener, only the base class binding runs. The top data is kept apart from the list and goes to
 * the listener only for type 2001 rows.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityRegionTopDataBean;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.CommunityClassifyTopTabLayout;
import com.dortabex.center.ui.widget.PersonalEmptyItemView;
import com.dortabex.center.ui.widget.PostClassifyItemView;

import java.util.List;

/**
 * 社区Adapter
 */
public class CommunityPostAdapter extends LoadMoreAdapter {

    /**
     * Used to build every item view; it is kept on detach, so views created after a new attach
     * get it.
     */
    private Activity activity;
    /**
     * Set through setTopData, which refreshes the whole list; while null, type 2001 rows are
     * created but never handed to the listener.
     */
    private CommunityRegionTopDataBean topData;

    public CommunityPostAdapter(Activity activity, List<PostItemEntity> list) {
        super(list);
        this.activity = activity;
    }

    public void setTopData(CommunityRegionTopDataBean topData) {
        this.topData = topData;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public int getItemViewType(int position) {
        // getItemCount is also 0 in this state, so RecyclerView does not ask for a type then.
        if (dataList.size() == 0) {
            return 0;
        }
        // 101 为底部加载视图
        if (hasFooter() && position == getItemCount() - 1) {
            return 101;
        }
        PostItemEntity info = (PostItemEntity) dataList.get(position);
        return info.getItemType();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 2001 builds the classify tab layout, 2002 a post row, 2003 the empty-state view and
        // 101 the inflated footer; any other type returns a null holder.
        switch (viewType) {
            case 2001:
                CommunityClassifyTopTabLayout communityClassifyTopTabLayout = new CommunityClassifyTopTabLayout(activity);
                holder = new ItemViewHolder(communityClassifyTopTabLayout);
                break;
            case 2002:
                PostClassifyItemView postClassifyItemView = new PostClassifyItemView(activity);
                holder = new ItemViewHolder(postClassifyItemView);
                break;
            case 2003:
                PersonalEmptyItemView emptyItemView = new PersonalEmptyItemView(activity);
                holder = new ItemViewHolder(emptyItemView);
                break;
            case 101:
                View view = inflateView(R.layout.item_footer_loading, parent);
                holder = new FooterHolder(view, viewType);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Inflates against the parent so its layout params apply, with attachToRoot false because
     * RecyclerView adds the view itself.
     */
    private View inflateView(@LayoutRes int layoutId, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position so the holder casts below match what
        // onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);
        if (listener != null) {
            switch (viewType) {
                case 2001:
                    if (topData != null)
                        listener.onBindTopData((ItemViewHolder) holder, topData, position);
                    break;
                case 2003:
                    // Type 2003 rows, built as the empty-state view, are bound through
                    // onBindTopTab with no entity.
                    listener.onBindTopTab((ItemViewHolder) holder, position);
                    break;
                case 2002:
                    listener.onBindPost((ItemViewHolder) holder, (PostItemEntity) dataList.get(position), position);
                    break;
                default:
                    break;
            }
        }
        // The base binding runs after the listener's, for every type including the footer.
        super.onBindViewHolder(holder, position);
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After detach the adapter no longer holds the listener. Reattaching requires calling
        // setListener again.
        listener = null;
    }

    /**
     * Dispatch target for the three bound row types; while null, onBindViewHolder goes straight to
     * the base binding.
     */
    private OnItemBindListener listener;

    public void setListener(OnItemBindListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object item, int position, int viewType) {
        // Item-row hook from the base class; it casts and forwards to bindPostHolder, which is
        // empty here, so rows are filled only through the listener unless a subclass overrides it.
        bindPostHolder((ItemViewHolder) holder, (PostItemEntity) item, position, viewType);
    }

    protected void bindPostHolder(ItemViewHolder holder, PostItemEntity item, int position, int viewType) {

    }

    protected ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createHolder, which returns null unless a subclass overrides it.
        return createHolder(parent, viewType);
    }

    /**
     * One callback per bound row type, each called from onBindViewHolder with the holder and its
     * adapter position.
     */
    public interface OnItemBindListener {
        void onBindTopData(ItemViewHolder holder, CommunityRegionTopDataBean topData, int position);

        void onBindTopTab(ItemViewHolder holder, int position);

        void onBindPost(ItemViewHolder holder, PostItemEntity itemEntity, int position);

    }
}
