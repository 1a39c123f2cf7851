/*
 * Feeds a LoadMoreAdapter with KeyPositionSquareBean entries and picks one of three row types: 101
 * for the loading footer, 2001 for a top layout and 2002 for square items. The 2001 and 2002 views
 * are built in code from the stored activity. getItemViewType decides the type, onCreateViewHolder
 * builds the matching holder, and onBindViewHolder hands the holder to a KeyPositionSquareListener
 * before calling the base bind. Content for the 2001 row comes from the BbsKeyIndexRows set
 * through setKeyIndexRows, not from the list entry.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.BbsKeyIndexBean;
import com.dortabex.center.bean.KeyPositionSquareBean;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.KeyPositionSquareItemView;
import com.dortabex.center.ui.widget.KeyPositionSquareTopLayout;

import java.util.List;

public class KeyPositionSquareAdapter extends LoadMoreAdapter<KeyPositionSquareBean, RecyclerView.ViewHolder> {


    protected ItemViewHolder createSquareViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Receives all data binding for 2001 and 2002 rows; while it is null those rows are created
     * but not filled.
     */
    private KeyPositionSquareListener itemListener;

    public void setItemListener(KeyPositionSquareListener itemListener) {
        this.itemListener = itemListener;
    }

    private Activity activity;

    private BbsKeyIndexBean.BbsKeyIndexRows keyIndexRows;


    /**
     * The activity is used to build the top layout and item views in code; it is kept so the
     * adapter can be attached again.
     */
    public KeyPositionSquareAdapter(Activity activity, List<KeyPositionSquareBean> dataList) {
        super(dataList);
        this.activity = activity;
    }


    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createSquareViewHolder(parent, viewType);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, KeyPositionSquareBean dataBean, int position, int viewType) {
        bindSquareViewHolder((ItemViewHolder) holder, dataBean, position, viewType);
    }

    /**
     * Does not notify; the rows are used at the next bind of a 2001 row.
     */
    public void setKeyIndexRows(BbsKeyIndexBean.BbsKeyIndexRows rows) {
        keyIndexRows = rows;
    }

    /**
     * Has an empty body, so bindItemViewHolder reaching this method fills nothing; rows are filled
     * through the listener in onBindViewHolder.
     */
    protected void bindSquareViewHolder(ItemViewHolder itemHolder, KeyPositionSquareBean dataBean, int position, int viewType) {

    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * The order of checks matters: an empty list gives 0, the footer check runs before any entry
     * is read, and otherwise the bean's own itemType is used. Example: with five entries and a
     * footer, position 4 gives 101, and position 0 whose bean reports 2002 gives 2002.
     */
    @Override
    public int getItemViewType(int position) {
        if(dataList.size() == 0){
            return 0;
        }
        if (hasFooter() && position == getItemCount() - 1) {
            return 101;
        }
        try {
            KeyPositionSquareBean squareBean = dataList.get(position);
            return squareBean.getItemType();
        } catch (ClassCastException e) {
            // entries that are not square beans are shown as the top layout
            return 2001;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2001 and 2002 wrap a view created directly from the activity rather than inflated;
        // the footer inflates its layout using the parent for layout params without attaching it.
        switch (viewType) {
            case 101:
                return new FooterHolder(inflateView(R.layout.item_footer_loading, parent), viewType);
            case 2001:
                KeyPositionSquareTopLayout topLayout = new KeyPositionSquareTopLayout(activity);
                return new ItemViewHolder(topLayout);
            case 2002:
                KeyPositionSquareItemView itemView = new KeyPositionSquareItemView(activity);
                return new ItemViewHolder(itemView);
            default:
                return null;
        }
    }

    private View inflateView(int layoutId, ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position so it matches the holder built in
        // onCreateViewHolder.
        int viewType = getItemViewType(position);
        if (itemListener != null) {
            switch (viewType) {
                case 2001:
                    if (keyIndexRows!=null){
                    itemListener.bindKeyIndexRows(((ItemViewHolder)holder),keyIndexRows,position);}
                    break;
                case 2002:
                    itemListener.bindSquareItem(((ItemViewHolder)holder),dataList.get(position),position);
                    break;
            }
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * After detaching, the listener is dropped, so a listener must be set again before items
     * are bound by it.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        itemListener = null;
    }

    public interface KeyPositionSquareListener {
        void bindKeyIndexRows(ItemViewHolder holder, BbsKeyIndexBean.BbsKeyIndexRows entity, int position);

        void bindSquareItem(ItemViewHolder holder, KeyPositionSquareBean entity, int position);
    }

}
