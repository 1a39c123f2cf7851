/*
 * Shows a list of GameAreaBean entries in a RecyclerView, with one layout per item type code. The
 * protected layoutRes fields supply types 1001 to 1004, 101 is a loading footer, and other types
 * get their views from the GameAreaItemCallback. Binding sends types 2002 to 2008 to their
 * callback methods and the rest to bindView, then the base adapter's onBindViewHolder runs.
 * Detaching clears the callback, so it must be set again after reattaching.
 */
package com.dortabex.center.ui.adapter3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.ui.adapter.base.BaseMultiTypeAdapter;

import java.util.List;

public class GameAreaAdapter extends BaseMultiTypeAdapter<GameAreaBean, RecyclerView.ViewHolder> {

    // layouts for the item types 1001 to 1004
    protected int layoutRes1;
    protected int layoutRes2;
    protected int layoutRes3;
    protected int layoutRes4;

    private int[] layoutIds = {layoutRes1, layoutRes2, layoutRes3, layoutRes4};

    private Context context;
    private GameAreaItemCallback callback;

    public GameAreaAdapter(Context context, List<GameAreaBean> items) {
        super(items);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list gives type 0. With a footer, the last list position reports 101 instead of
        // its item's type, because getItemCount counts the list alone; with 3 items and a footer,
        // position 2 is 101.
        if (items.size() == 0) {
            return 0;
        } else {
            // 101 is the loading footer
            return hasFooter() && position == getItemCount() - 1 ? 101 : items.get(position).getItemType();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 101 is the footer and 1001 to 1004 use the layoutRes fields. Other types come from the callback, or
        // null without one.
        switch (viewType) {
            case 101:
                return new FooterViewHolder(inflateView(R.layout.item_footer_loading, parent), viewType);
            case 1001:
                // The layoutRes fields are read when each holder is created, so a subclass can
                // assign them after the constructor runs.
                return new BaseViewHolder(inflateView(layoutRes1, parent));
            case 1002:
                return new BaseViewHolder(inflateView(layoutRes2, parent));
            case 1003:
                return new BaseViewHolder(inflateView(layoutRes3, parent));
            case 1004:
                return new BaseViewHolder(inflateView(layoutRes4, parent));
            default:
                return callback != null ? new BaseViewHolder(callback.createView(viewType, parent)) : null;
        }
    }

    private View inflateView(int layoutId, ViewGroup parent) {
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the row to the RecyclerView.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (callback != null) {
            switch (viewType) {
                case 2001:
                    callback.bindView((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2002:
                    callback.onBindType2002((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2003:
                    callback.onBindType2003((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2004:
                    callback.onBindType2004((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2005:
                    callback.onBindType2005((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2006:
                    callback.onBindType2006((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2007:
                    callback.onBindType2007((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2008:
                    callback.onBindType2008((BaseViewHolder) holder, items.get(position), position);
                    break;
                default:
                    // Types outside 2001 to 2008 fall back to bindView, which is skipped only for
                    // the last position while a footer is shown, as for position 2 of 3 items.
                    if (position != items.size() - 1 || !hasFooter()) {
                        callback.bindView((BaseViewHolder) holder, items.get(position), position);
                    }
                    break;
            }
        }
        // Runs after any callback dispatch, with or without a callback.
        super.onBindViewHolder(holder, position);
    }

    /**
     * Base-class hooks forwarded to createItemViewHolder and bindItemViewHolder, which return null
     * and do nothing unless overridden.
     */
    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, GameAreaBean item, int position, int viewType) {
        bindItemViewHolder((BaseViewHolder) holder, item, position, viewType);
    }

    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void bindItemViewHolder(BaseViewHolder holder, GameAreaBean item, int position, int viewType) {
    }


    public void setCallback(GameAreaItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        callback = null;
        context = null;
    }

}
