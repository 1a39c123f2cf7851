/*
 * Feeds a RecyclerView of community posts through BaseMultiTypeAdapter. Each row's view type comes
 * from its post's getItemType, and a footer type takes the last position when hasFooter is true.
 * Classify and recommend-classify rows are built as custom views on the activity, and their
 * content is filled by an OnClassifyBindListener before the base class binds. The classify row
 * reads the shared classifyData, while post rows read their own item. The listener and activity
 * are dropped on detach, and the activity is taken back from the RecyclerView's context on attach.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityClassifyDataBean;
import com.dortabex.center.bean.CommunityPostList;
import com.dortabex.center.ui.adapter.base.BaseMultiTypeAdapter;
import com.dortabex.center.ui.adapter3.BaseViewHolder;
import com.dortabex.center.ui.widget.CommunityClassifyTopTabLayout;
import com.dortabex.center.ui.widget.CommunityRecommendClassifyItemView;

import java.util.List;

public class CommunityClassifyAdapter extends BaseMultiTypeAdapter<CommunityPostList, RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = 101;
    /**
     * Custom row types are offset from this base, giving 2001 and 2002, apart from the footer's
     * 101.
     */
    private static final int TYPE_STATIC_RESERVE_START = 2000;
    public static final int TYPE_CLASSIFY = TYPE_STATIC_RESERVE_START + 1;
    public static final int TYPE_RECOMMEND_CLASSIFY = TYPE_STATIC_RESERVE_START + 2;

    private Activity activity;
    private CommunityClassifyDataBean classifyData;

    public CommunityClassifyAdapter(Activity activity, List<CommunityPostList> posts) {
        super(posts);
        this.activity = activity;
    }

    /**
     * The classify data is held apart from the post list, and a full rebind lets the classify row
     * pick it up.
     */
    public void setClassifyData(CommunityClassifyDataBean classifyData) {
        this.classifyData = classifyData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list reports type 0 for every position.
        if (items.size() == 0) {
            return 0;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        // Otherwise the post decides its row type, so the switch in onCreateViewHolder must handle
        // each value a post can carry.
        return items.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type matching none of the three cases falls through to return null.
        switch (viewType) {
            case TYPE_CLASSIFY:
                return new BaseViewHolder(new CommunityClassifyTopTabLayout(activity));

            case TYPE_RECOMMEND_CLASSIFY:
                return new BaseViewHolder(new CommunityRecommendClassifyItemView(activity));

            case TYPE_FOOTER:
                return new FooterViewHolder(inflateView(R.layout.item_footer_loading, parent), TYPE_FOOTER);
        }
        return null;
    }

    private View inflateView(@LayoutRes int resId, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // applies its layout params.
        return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Delegates to createRecommendHolder, which returns null unless overridden.
        return createRecommendHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the position, so the BaseViewHolder casts below line up with
        // the holders built for these types.
        int viewType = getItemViewType(position);

        if (listener != null) {
            switch (viewType) {
                case TYPE_CLASSIFY:
                    // The classify row is bound only after setClassifyData has supplied data;
                    // before that, the listener is not called for it.
                    if (classifyData != null)
                        listener.onBindClassify((BaseViewHolder) holder, classifyData, position);
                    break;

                case TYPE_RECOMMEND_CLASSIFY:

                    listener.onBindPost((BaseViewHolder) holder, items.get(position), position);

                    break;
            }
        }

        // The base class's own binding runs after the listener callbacks for every type, including
        // the footer.
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, CommunityPostList content, int headerPosition, int contentPosition) {
        // Base-class item binding is forwarded to bindPostItem, which is empty unless overridden.
        bindPostItem((BaseViewHolder) holder, content, headerPosition, contentPosition);
    }

    private OnClassifyBindListener listener;

    public void setListener(OnClassifyBindListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Detaching clears both references. onBindViewHolder checks listener for null, so a later
        // bind only skips the callbacks.
        listener = null;
        activity = null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The activity is restored only when it was cleared and the RecyclerView's context is
        // itself an Activity.
        if (activity == null && recyclerView.getContext() instanceof Activity) {
            activity = (Activity) recyclerView.getContext();
        }
    }

    protected BaseViewHolder createRecommendHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void bindPostItem(BaseViewHolder holder, CommunityPostList content, int headerPosition, int contentPosition) {}

    /**
     * onBindClassify receives the shared classifyData for the classify row, and onBindPost
     * receives the post at the bound position.
     */
    public interface OnClassifyBindListener {
        void onBindClassify(BaseViewHolder holder, CommunityClassifyDataBean data, int position);

        void onBindPost(BaseViewHolder holder, CommunityPostList data, int position);
    }
}
