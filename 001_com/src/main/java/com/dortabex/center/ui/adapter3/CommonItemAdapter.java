/*
 * Adapts a list of CommonItemType entries to a RecyclerView, picking a row layout from each item's
 * type code. View types 1001 to 1004 inflate the protected layoutRes fields, 101 inflates a
 * loading footer, and any other type asks the CommonItemCallback for a view. Binding sends types
 * 2001 to 2012 to matching callback methods, and the rest to bindView, before the base adapter's
 * onBindViewHolder runs. Rows of callback-made types need setCallback before they are created, and
 * detaching from the RecyclerView clears the callback.
 */
package com.dortabex.center.ui.adapter3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.adapter.base.BaseMultiTypeAdapter;

import java.util.List;

public class CommonItemAdapter extends BaseMultiTypeAdapter<CommonItemType, RecyclerView.ViewHolder> {

    // layouts for the item types 1001 to 1004
    protected int layoutRes1;
    protected int layoutRes2;
    protected int layoutRes3;
    protected int layoutRes4;

    /**
     * This array is refreshed from the layoutRes values each time a view holder is created, so
     * layoutRes1 to layoutRes4 may be assigned after construction.
     */
    private int[] layoutIds = {layoutRes1, layoutRes2, layoutRes3, layoutRes4};

    private Context context;
    private CommonItemCallback callback;

    public CommonItemAdapter(Context context, List<CommonItemType> items) {
        super(items);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list reports type 0. Otherwise, when hasFooter() is true, the last position
        // reports the footer type 101 in place of its item's own type, because getItemCount counts
        // only the list; with 5 items and a footer, position 4 gives 101 and position 3 gives
        // items.get(3).getItemType().
        if (items.size() == 0) {
            return 0;
        } else {
            // 101 is the loading footer
            return hasFooter() && position == getItemCount() - 1 ? 101 : items.get(position).getItemType();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        layoutIds = new int[]{layoutRes1, layoutRes2, layoutRes3, layoutRes4};
        switch (viewType) {
            case 101:
                return new FooterViewHolder(inflateView(R.layout.item_footer_loading, parent), viewType);
            case 1001:
                return new BaseViewHolder(inflateView(layoutIds[0], parent));
            case 1002:
                return new BaseViewHolder(inflateView(layoutIds[1], parent));
            case 1003:
                return new BaseViewHolder(inflateView(layoutIds[2], parent));
            case 1004:
                return new BaseViewHolder(inflateView(layoutIds[3], parent));
            // Types other than 101 and 1001 to 1004, including the 2001 to 2012 range bound below,
            // get their view from callback.createView; with no callback this returns null.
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
                case 2009:
                    callback.onBindType2009((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2010:
                    callback.onBindType2010((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2011:
                    callback.onBindType2011((BaseViewHolder) holder, items.get(position), position);
                    break;
                case 2012:
                    callback.onBindType2012((BaseViewHolder) holder, items.get(position), position);
                    break;
                // Types outside 2001 to 2012, such as 1001 to 1004, fall back to bindView, except
                // the last position while a footer is shown; with 5 items and a footer, position 4
                // is skipped and position 3 is bound.
                default:
                    if (position != items.size() - 1) {
                        callback.bindView((BaseViewHolder) holder, items.get(position), position);
                    } else if (!hasFooter()) {
                        callback.bindView((BaseViewHolder) holder, items.get(position), position);
                    }
                    break;
            }
        }
        // Runs after any callback dispatch, whether or not a callback is set.
        super.onBindViewHolder(holder, position);
    }

    /**
     * Base-class hooks forwarded to createItemViewHolder and bindItemViewHolder, which return null
     * and do nothing here unless a subclass overrides them.
     */
    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, CommonItemType item, int position, int viewType) {
        bindItemViewHolder((BaseViewHolder) holder, item, position, viewType);
    }

    protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void bindItemViewHolder(BaseViewHolder holder, CommonItemType item, int position, int viewType) {
    }

    /**
     * A position at or past the end returns null instead of throwing.
     */
    public CommonItemType getItem(int position) {
        if (items.size() > position)
            return items.get(position);
        else return null;
    }

    public void setCallback(CommonItemCallback callback) {
        this.callback = callback;
    }

    /**
     * An out-of-range position is ignored; an in-range replacement refreshes every row through
     * notifyDataSetChanged.
     */
    public void updateItem(CommonItemType commonItem, int position) {
        if (items.size() > position) {
            items.set(position, commonItem);
            notifyDataSetChanged();
        }
    }

    /**
     * There is no range check, so position must lie between 0 and the list size, as List.add
     * requires.
     */
    public void insertItem(CommonItemType commonItem, int position) {
        items.add(position, commonItem);
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        callback = null;
        context = null;
    }

}
