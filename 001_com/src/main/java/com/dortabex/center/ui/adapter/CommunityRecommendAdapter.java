/*
 * Builds the community recommend feed: a banner row, a ranked top-post row, post rows,
 * fixed-height blank rows and a loading footer, each chosen from the PostItemEntity item type.
 * Banner and top-post content come from a separately set top-data bean and post content from the
 * list. All of it reaches the views through an OnRecommendBindListener. On detach the adapter
 * drops both the listener and the activity; on attach it recovers the activity from the
 * RecyclerView's context, and setListener has to be called again.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityRecommendBannerTopDataBean;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.UnifyBannerBean;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.BannerItemView;
import com.dortabex.center.ui.widget.CommunityRecommendPostRankItemView;
import com.dortabex.center.ui.widget.PostClassifyItemView;

import java.util.List;

/**
 * 社区Adapter
 */
public class CommunityRecommendAdapter extends LoadMoreAdapter {

    /**
     * Used to build every item view and to read the px95 size; it is cleared on detach and
     * taken again from the list's context on attach.
     */
    private Activity activity;
    /**
     * While null, banner and top-post rows are created but not bound; setTopData refreshes the
     * whole list so they bind once it arrives.
     */
    private CommunityRecommendBannerTopDataBean topData;

    public CommunityRecommendAdapter(Activity activity, List<PostItemEntity> list) {
        super(list);
        this.activity = activity;
    }

    public void setTopData(CommunityRecommendBannerTopDataBean topData) {
        this.topData = topData;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public int getItemViewType(int position) {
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
        switch (viewType) {
            case 2001:
                BannerItemView bannerItemView = new BannerItemView(activity);
                bannerItemView.setNestParent(parent);
                holder = new ItemViewHolder(bannerItemView);
                break;
            case 2002:
                CommunityRecommendPostRankItemView postRankItemView = new CommunityRecommendPostRankItemView(activity);
                holder = new ItemViewHolder(postRankItemView);
                break;
            case 2003:
                PostClassifyItemView postClassifyItemView = new PostClassifyItemView(activity);
                holder = new ItemViewHolder(postClassifyItemView);
                break;
            case 2004:
                // Type 2004 is an empty TextView of px95 height; no listener method covers this
                // type, so it stays blank.
                TextView title = new TextView(activity);
                title.setHeight(activity.getResources().getDimensionPixelSize(R.dimen.px95));
                holder = new ItemViewHolder(title);
                break;
            case 101:
                View view = inflateView(R.layout.item_footer_loading, parent);
                holder = new FooterHolder(view, viewType);
                break;
            // Unknown types, including the 0 returned for an empty list, give a null holder.
            default:
                break;
        }
        return holder;
    }

    private View inflateView(@LayoutRes int layoutId, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (listener != null) {
            switch (viewType) {
                case 2001:
                    if (topData != null)
                        listener.onBindBanner((ItemViewHolder) holder, topData.getRows().getBanner(), position);
                    break;
                case 2002:
                    if (topData != null)
                        listener.onBindTopPosts((ItemViewHolder) holder, topData.getRows().getTopPostList(), position);
                    break;
                case 2003:
                    listener.onBindPost((ItemViewHolder) holder, (PostItemEntity) dataList.get(position), position);
                    break;
                default:
                    break;
            }
        }
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        listener = null;
        activity = null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Context context = recyclerView.getContext();
        // Walks the context chain until an Activity is found. A themed wrapper whose base is the
        // Activity takes two passes: one to unwrap it, one to take the Activity. If activity is
        // already set, the loop does nothing. If a context that is not a ContextWrapper ends the
        // chain, activity stays null.
        while (activity == null && context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
    }

    /**
     * Cleared on detach together with the activity; while null, onBindViewHolder does no per-type
     * binding.
     */
    private OnRecommendBindListener listener;

    public void setListener(OnRecommendBindListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object item, int position, int viewType) {
        // Item-row hook from the base class; it forwards to bindPostHolder, which is empty here.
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
     * One callback per bound row type: banner list, top-post list, or a single post, each with the
     * holder and adapter position.
     */
    public interface OnRecommendBindListener {
        void onBindBanner(ItemViewHolder holder, List<UnifyBannerBean> banner, int position);

        void onBindTopPosts(ItemViewHolder holder, List<PostItemEntity> topPosts, int position);

        void onBindPost(ItemViewHolder holder, PostItemEntity itemEntity, int position);

    }
}
