/*
 * A RecyclerView adapter that shows a radio-group header at position 0, followed either by one
 * empty placeholder row or by one CommonItemView row per list entry, with each entry shifted down
 * by one position. It creates and binds view types 1001, 1002 and 1003 itself and hands every
 * other type, such as the 101 footer, to BaseMultiTypeAdapter. Each holder sends radio selections
 * to the registered CommonCheckedListener, and sends row clicks with the item's id to the
 * CommonItemClickListener. setData swaps in a new list and redraws every row.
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
import com.dortabex.center.ui.adapter.base.BaseMultiTypeAdapter;
import com.dortabex.center.ui.widget.CommonItemView;

import java.util.List;

public class CommonItemAdapter extends BaseMultiTypeAdapter{

    private Activity activity;
    private CommonCheckedListener checkedListener;
    private CommonItemClickListener itemClickListener;


    public CommonItemAdapter(Activity activity, List<CommonItem> list) {
        super(list);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The row count is the header plus the data rows, and a null or empty list still gives two
        // rows: the header and the placeholder. For example, three items give four rows, and
        // positions 1 to 3 map to items 0 to 2.
        return items == null || items.size() == 0 ? 2 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // switch header
        if (position == 0) {
            return 1001;
        }

        // empty placeholder
        if (position == 1 && items == null || items.size() == 0) {
            return 1003;
        }
        // load-more footer
        if (isLoadMoreEnabled() && position == (getItemCount() - 1)) {
            return 101;
        }
        return 1002;
    }

    @Override
    protected RecyclerView.ViewHolder createTypedViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1002:
                // Data rows are built in code from the activity instead of being inflated, so they
                // get no layout params from the parent at creation.
                return new CommonViewHolder(new CommonItemView(activity));

            case 1003:
                return new CommonViewHolder(
                        inflateItemView(R.layout.item_common_empty, parent));
            case 1001:
                return new CommonViewHolder(
                        inflateItemView(R.layout.item_common_switch, parent));
            default:
                return super.createTypedViewHolder(parent, viewType);
        }

    }

    @Override
    protected CommonViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Casts the base class's untyped item and forwards it to bindCommonItem, which does nothing
     * here unless a subclass overrides it.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item, int position, int type) {
        bindCommonItem((CommonViewHolder)holder, (CommonItem) item, position, type);
    }

    protected void bindCommonItem(CommonViewHolder holder, CommonItem item, int position, int type) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case 1001:
                CommonViewHolder viewHolder = (CommonViewHolder) holder;
                // The header is bound with a null item, and bind takes its RadioGroup branch
                // because the header view is not a CommonItemView.
                viewHolder.bind(null, false);
                break;
            case 1002:
                viewHolder = (CommonViewHolder) holder;
                // Subtracts one to skip the header row.
                CommonItem item = (CommonItem) items.get(position - 1);
                // Passes false only for the last data row: with three items, position 3 equals
                // items.size().
                viewHolder.bind(item, position != items.size());
                break;
            default:
                // Placeholder and footer rows have no binding of their own here and go to the base
                // class.
                super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Inflates with attachToRoot false so that RecyclerView attaches the view itself while the
     * parent's layout params still apply.
     */
    public View inflateItemView(int layoutResId, ViewGroup parent) {

        return ((LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, parent,
                false);
    }

    /**
     * Stores the given list reference as the adapter's data and redraws all rows, because
     * positions and view types may all shift.
     */
    public void setData(List<CommonItem> blueBeens) {
        this.items = blueBeens;
        notifyDataSetChanged();
    }

    public class CommonViewHolder extends  RecyclerView.ViewHolder{
        private CommonItem item;

        /**
         * Routes the two known radio ids to the matching method of checkedListener, passing the id
         * along; any other checked id is ignored.
         */
        RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.common_host:
                        checkedListener.onHostSelected(checkedId);
                        break;
                    case R.id.common_new:
                        checkedListener.onNewSelected(checkedId);
                        break;
                }
            }
        };


        public CommonViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Stores the item, then branches on the view class: data rows get their content and a
         * fresh click listener on every bind, so a recycled holder reports its current item, while
         * the header only gets the shared radio listener.
         */
        public void bind(final CommonItem commonItem, boolean enabled){
            item = commonItem ;
            if (itemView instanceof CommonItemView) {
                ((CommonItemView)itemView).bind(commonItem, enabled, true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read at click time, so it can be registered after the
                        // rows are bound.
                        if (itemClickListener != null ) {
                         itemClickListener.onItemClick(view, commonItem.getId());
                        }
                    }
                });
            }else{
                RadioGroup radioGroup = (RadioGroup) itemView.findViewById(R.id.common_radiogroup);
                radioGroup.setOnCheckedChangeListener(radioListener);
            }

        }
    }
    
    public interface CommonCheckedListener {
        public void onNewSelected(int id);
        public void onHostSelected(int id);
    }
    
    public void setCheckedListener(CommonCheckedListener listener) {
        this.checkedListener = listener;
    }

    public void setItemClickListener(CommonItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * The path argument receives the clicked item's getId() value.
     */
    public interface CommonItemClickListener {
        public void onItemClick(View view, String path);
    }
    
}
