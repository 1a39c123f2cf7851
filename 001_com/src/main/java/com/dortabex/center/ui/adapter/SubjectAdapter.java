/*
 * Feeds a subject page from LoadMoreAdapter's dataList, mapping each PostItemEntity's item type to
 * a row widget: 2001 a top tab layout, 2002 a classified post view, 2003 an empty view, and 101 a
 * loading footer. The adapter only builds views; filling them is handed to SubjectListener, which
 * receives the holder plus either the talk-top data or the post at that position. The talk-top
 * data is kept apart from the list and supplied through setTalkTopData, which redraws every row.
 * Each bind runs the listener callback first, then the base class bind.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.SubjectTalkTopDataBean;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.PersonalEmptyItemView;
import com.dortabex.center.ui.widget.PostClassifyItemView;
import com.dortabex.center.ui.widget.SubjecyTalkTopTabLayout;

import java.util.List;

public class SubjectAdapter extends LoadMoreAdapter {

    private Activity activity;
    private SubjectListener listener;
    private SubjectTalkTopDataBean talkTopData;

    public void setListener(SubjectListener listener) {
        this.listener = listener;
    }

    public SubjectAdapter(Activity activity, List<PostItemEntity> entities) {
        super(entities);
        this.activity = activity;
    }

    public void setTalkTopData(SubjectTalkTopDataBean data) {
        this.talkTopData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the list size alone, so when hasFooter() is true the footer takes the last
        // list slot rather than an extra one.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first so the item lookup below is never reached on an empty list.
        if (dataList.size() == 0) {
            return 0;
        }
        // Example: with 10 entries and a footer, position 9 returns 101 instead of that entry's
        // item type.
        if (hasFooter() && position == getItemCount() - 1) {
            return 101;
        }
        return ((PostItemEntity) dataList.get(position)).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer is inflated against the parent without attaching, so its XML layout params
        // apply; the other rows are widgets built in code with the activity as context.
        switch (viewType) {
            case 101:
                return new LoadMoreAdapter.FooterHolder(inflateView(R.layout.item_footer_loading, parent), viewType);

            case 2001:
                return new ItemViewHolder(new SubjecyTalkTopTabLayout(activity));

            case 2002:
                return new ItemViewHolder(new PostClassifyItemView(activity));

            case 2003:
                return new ItemViewHolder(new PersonalEmptyItemView(activity));
        }
        return null;
    }

    private View inflateView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object data, int position, int viewType) {
        bindPost((ItemViewHolder) holder, (PostItemEntity) data, position, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (listener != null) {
            switch (viewType) {
                case 2001:
                    // The top tab row gets its callback only after setTalkTopData has supplied
                    // data; until then that row is skipped.
                    if (talkTopData != null) {
                        listener.onBindTalkTop((ItemViewHolder) holder, talkTopData, position);
                    }
                    break;

                case 2002:
                    PostItemEntity entity = (PostItemEntity) dataList.get(position);
                    listener.onBindPost((ItemViewHolder) holder, entity, position);
                    break;

                // The empty row gets only the holder and position, with no entity from the list.
                case 2003:
                    listener.onBindFooter((ItemViewHolder) holder, position);
                    break;
            }
        }
        // Runs after the listener for every type, so base-class binding always comes last.
        super.onBindViewHolder(holder,position);
    }

    /**
     * Empty here and reached from the base class through bindItemViewHolder, so any work on this
     * path happens only in a subclass.
     */
    protected void bindPost(ItemViewHolder holder, PostItemEntity entity, int position, int viewType) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent,viewType);
    }

    /**
     * Returns null here; createItemViewHolder delegates to it, so only a subclass can supply a
     * holder through this path.
     */
    protected ItemViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        return null;
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Once detached, the adapter releases the listener; the activity is kept so rows can be
        // created after it is attached again. Binds skip the listener until setListener is called
        // again.
        listener = null;
    }

    public interface SubjectListener {
        void onBindTalkTop(ItemViewHolder holder, SubjectTalkTopDataBean talkTopDataBean, int position);

        void onBindPost(ItemViewHolder holder, PostItemEntity entity, int position);

        void onBindFooter(ItemViewHolder holder, int position);
    }
}
