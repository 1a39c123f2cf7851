/*
 * Shows a list of CommonItem rows under a fixed first row that holds a radio group, with an
 * empty-state row when there is no data. getItemCount and getItemViewType lay the rows out as the
 * switch row at position 0 followed by the data rows shifted down by one. createOtherViewHolder
 * builds a holder for each type, and onBindViewHolder binds the switch row and data rows itself
 * while passing other types to LoadMoreAdapter. Taps on data rows go to ItemSelectListener with
 * the item's id, and radio changes go to CheckListener; both listener fields are read when the
 * event fires, not when the row is bound.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommonItem;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.widget.CommonItemView;

import java.util.List;

public class CommonAdapter extends LoadMoreAdapter {
    private Activity activity;
    private ItemSelectListener itemSelectListener;
    private CheckListener checkListener;

    public CommonAdapter(Activity activity, List<CommonItem> data) {
        super(data);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // One extra row for the switch at position 0 is always counted; with a null or empty list
        // the second row is the empty placeholder, so 0 items give 2 rows and 3 items give 4.
        return dataList == null || dataList.size() == 0 ? 2 : dataList.size() + 1;
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the switch row.
        if (position == 0)
            return 1001;
        else if (position == 1 && dataList == null || dataList.size() == 0)
            return 1003;
        else if (hasFooter() && position == getItemCount() - 1)
            return 101;
        else
            return 1002;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Delegates to the createItemHolder hook, which returns null here unless a subclass
        // overrides it.
        return createItemHolder(parent, viewType);
    }

    protected CommonItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Switch and empty rows come from XML layouts, while data rows use a CommonItemView built
        // in code; CommonItemHolder.bind tells them apart with instanceof.
        switch (viewType) {
        case 1001:
            holder = new CommonItemHolder(inflateLayout(R.layout.item_common_switch, parent));
            break;
        case 1003:
            holder = new CommonItemHolder(inflateLayout(R.layout.item_common_empty, parent));
            break;
        case 1002:
            holder = new CommonItemHolder(new CommonItemView(activity));
            break;
        default:
            holder = super.createOtherViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder,Object data,int position, int type) {
        // The casts are unchecked: holder must be a CommonItemHolder and data a CommonItem. The
        // work is left to the bindCommonItem hook.
        bindCommonItem((CommonItemHolder)holder, (CommonItem)data, position, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type=getItemViewType(position);
        switch (type){
        // The switch row has no item; binding with null only hooks up the radio group, because its
        // view is not a CommonItemView.
        case 1001:
            ((CommonItemHolder)holder).bind(null, false);
            break;
        // The list index is position - 1 to skip the switch row. The divider is left off when
        // position equals dataList.size(), which is the last data row; for example, with 3 items
        // that is position 3.
        case 1002:
            ((CommonItemHolder)holder).bind((CommonItem)dataList.get(position-1), position != dataList.size());
            break;
        default:
            // Empty placeholder and footer rows are bound by LoadMoreAdapter.
            super.onBindViewHolder(holder, position);
            break;
        }
    }

    public View inflateLayout(int layoutId, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so that RecyclerView, not the inflater, adds the view to parent.
        return inflater.inflate(layoutId, parent, false);
    }

    public void setItems(List<CommonItem> items) {
        // Replaces the list reference rather than copying it, then redraws every row.
        this.dataList = items;
        notifyDataSetChanged();
    }

    public class CommonItemHolder extends RecyclerView.ViewHolder {
        private CommonItem item;

        public CommonItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * Each call replaces the click listener, so the callback reports the id of the item most
         * recently bound to this recycled view. Any view that is not a CommonItemView is handled
         * as the switch layout and must contain R.id.common_radiogroup.
         */
        public void bind(final CommonItem commonItem, boolean hasDivider) {
            item = commonItem;
            if (itemView instanceof CommonItemView) {
                ((CommonItemView)itemView).bind(commonItem, hasDivider, true);
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (itemSelectListener != null)
                            itemSelectListener.onItemSelected(v, commonItem.getId());
                    }
                });
            } else {
                RadioGroup group = (RadioGroup)itemView.findViewById(R.id.common_radiogroup);
                group.setOnCheckedChangeListener(checkedListener);
            }
        }

        /**
         * Each holder keeps its own listener instance, and radio ids other than common_host and
         * common_new are ignored. Unlike itemSelectListener, checkListener is used without a null
         * test, so setCheckListener must run before the user can change the selection.
         */
        RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.common_host:
                    checkListener.onHostChecked(checkedId);
                    break;
                case R.id.common_new:
                    checkListener.onNewChecked(checkedId);
                    break;
                }
            }
        };
    }

    /**
     * Empty hook for subclasses, reached through bindItemViewHolder.
     */
    protected void bindCommonItem(CommonItemHolder holder, CommonItem item, int position, int type) {
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public interface CheckListener {
        void onHostChecked(int id);
        void onNewChecked(int id);
    }

    public interface ItemSelectListener {
        void onItemSelected(View view, String type);
    }

}
