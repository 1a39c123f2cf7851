/*
 * Turns a list of game entities into rows by each entity's item type: 2001 becomes a top view,
 * 2002 an item view, and 101 a loading footer when the base class reports one. All content binding
 * goes through TencentGameListener: the top row receives the nested top entity of its list entry,
 * and an item row receives the entry itself. The generic parameters let dataList be read as game
 * entities without casts. After the listener callback, every bind also runs the base class bind.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.TencentGameItemEntity;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.TencentGameItemView;
import com.dortabex.center.ui.widget.TencentGameTopView;

import java.util.List;

public class TencentGameAdapter extends LoadMoreAdapter<TencentGameItemEntity, RecyclerView.ViewHolder> {

    private Activity activity;
    private TencentGameListener listener;

    public void setListener(TencentGameListener listener) {
        this.listener = listener;
    }

    public TencentGameAdapter(Activity activity, List<TencentGameItemEntity> entities) {
        super(entities);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The count is the list size alone, so a footer, when present, occupies the last list
        // slot.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList.size() == 0) {
            return 0;
        }
        // Example: with 8 entries and a footer, position 7 returns 101 rather than that entry's
        // item type.
        if (hasFooter() && position == getItemCount() - 1) {
            return 101;
        }
        return dataList.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 101:
                return new LoadMoreAdapter.FooterHolder(inflateView(R.layout.item_footer_loading, parent), viewType);
            case 2001:
                // Both row widgets are built in code with the activity as context; only the footer
                // is inflated from XML.
                TencentGameTopView topView = new TencentGameTopView(activity);
                return new ItemViewHolder(topView);
            case 2002:
                return new ItemViewHolder(new TencentGameItemView(activity));
        }
        return null;
    }

    private View inflateView(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, TencentGameItemEntity data, int position, int viewType) {
        bindGameItem((ItemViewHolder) holder, data, position, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (listener != null) {
            switch (viewType) {
                case 2001:
                    // The top row's data comes from a nested object on the list entry at the same
                    // position, and it is passed to the listener as returned.
                    TencentGameItemEntity.TencentGameTopItemEntity tencentGameTopItemEntity = dataList.get(position).getTencentGameTopItemEntity();
                    listener.onBindTop((ItemViewHolder) holder, tencentGameTopItemEntity, position);
                    break;

                case 2002:
                    listener.onBindItem((ItemViewHolder) holder, dataList.get(position), position);
                    break;
            }
        }
        // Runs after the listener for every type, so base-class binding comes last.
        super.onBindViewHolder(holder,position);
    }

    /**
     * Empty here and reached through bindItemViewHolder, so work on this path happens only in a
     * subclass.
     */
    protected void bindGameItem(ItemViewHolder holder, TencentGameItemEntity entity, int position, int viewType) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    /**
     * Returns null here; createItemViewHolder delegates to it, so only a subclass can supply a
     * holder through this path.
     */
    protected ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return null;
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Once detached, the listener is released (the activity is kept for rows created after a
        // new attach), and later binds skip the listener until setListener is called again.
        listener = null;
    }

    public interface TencentGameListener {
        void onBindTop(ItemViewHolder holder, TencentGameItemEntity.TencentGameTopItemEntity tgtie, int position);
        void onBindItem(ItemViewHolder holder, TencentGameItemEntity tgie, int position);
    }
}
