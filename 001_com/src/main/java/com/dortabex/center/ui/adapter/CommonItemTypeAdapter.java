/*
 * Lists CommonItemType rows whose view type comes from each item, and hands both view creation and
 * binding to an ItemViewFactory set with setRenderer. onCreateViewHolder wraps whatever view the
 * factory creates for a type in an ItemViewHolder. onBindViewHolder routes types 2001 to 2008 to
 * the matching factory methods and other types to the factory's bindView, then always calls the
 * base class bind. Without a factory, including after the adapter is detached from its
 * RecyclerView, onCreateViewHolder returns null and no factory binding happens.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.CommonDetailItemView;

import java.util.List;

/**
 * 列表适配器
 */

public class CommonItemTypeAdapter extends LoadMoreAdapter<CommonItemType, RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * When true, position 0 is typed 1002 instead of by its item. The item at index 0 still
     * occupies that row, since getItemCount adds no header row.
     */
    public boolean hasHeader;
    private ItemViewFactory renderer;
    private DetailItemClickListener itemClickListener;
    private CommonDetailItemView.OnBtnClickListener btnClickListener;
    public CommonItemTypeAdapter(Activity activity, List<CommonItemType> data) {
        super(data);
        this.activity = activity;
    }
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder,CommonItemType data,int position, int type) {
        // Casts to ItemViewHolder, the only holder type onCreateViewHolder builds, and forwards to
        // the bindDetailItem hook.
        bindDetailItem((ItemViewHolder) holder,data,position,type);
    }



    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasHeader)
            // 顶部一条
            return 1002;
        // Every other row takes its type from the item at the same index; there is no offset
        // between position and list index.
        return dataList.get(position).getItemType();
    }
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Returns null unless a subclass overrides createItemHolder. The overridden
        // onCreateViewHolder does not call the base class, so it never reaches this path.
        return createItemHolder(parent, viewType);
    }
    protected ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The factory chooses the view for each type; when it is null, as after
        // onDetachedFromRecyclerView, this returns null.
        if (renderer != null) {
            View view = renderer.createView(viewType, parent);
            return new ItemViewHolder(view);
        } else
            return null;
    }
    /**
     * Empty hook for subclasses, reached through bindItemViewHolder.
     */
    protected void bindDetailItem(ItemViewHolder holder ,CommonItemType data,int position, int type){}
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder hd, final int position) {
        int type = getItemViewType(position);
        // With no factory nothing is bound here, but the base class bind below still runs.
        if (renderer != null) {
            switch (type) {
                // Type 2001 uses the generic bindView, while 2002 to 2008 each have their own
                // factory method; every case gets the item at the same index as the row.
                case 2001:
                    renderer.bindView((ItemViewHolder) hd, dataList.get(position), position);
                    break;
                case 2002:
                    renderer.onBindType2002((ItemViewHolder) hd, dataList.get(position), position);
                    break;
                case 2003:
                    renderer.onBindType2003((ItemViewHolder) hd, dataList.get(position), position);
                    break;
                case 2004:
                    renderer.onBindType2004((ItemViewHolder) hd, dataList.get(position), position);
                    break;
                case 2005:
                    renderer.onBindType2005((ItemViewHolder) hd, dataList.get(position), position);
                    break;
                case 2006:
                    renderer.onBindType2006((ItemViewHolder) hd, dataList.get(position), position);
                    break;
                case 2007:
                    renderer.onBindType2007((ItemViewHolder) hd, dataList.get(position), position);
                    break;
                case 2008:
                    renderer.onBindType2008((ItemViewHolder) hd, dataList.get(position), position);
                    break;
                default:
                        // For other types, every row except the last is bound here; the last row
                        // is bound only without a footer.
                        if (position != dataList.size() - 1) {
                            renderer.bindView((ItemViewHolder) hd, dataList.get(position), position);
                        }
                    else if (!hasFooter()) {
                        renderer.bindView((ItemViewHolder) hd, dataList.get(position), position);
                    }
            }
        }
        // Runs for every row after the factory bind, whatever the type.
        super.onBindViewHolder(hd, position);
    }

    @Override
    public int getItemCount() {
        // The count equals the list size with no extra rows for a header or footer; a null list
        // gives 0.
        return dataList == null ? 0 : dataList.size();
    }

    public void setBtnClickListener(CommonDetailItemView.OnBtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    public void setItemClickListener(DetailItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setRenderer(ItemViewFactory renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the factory makes later onCreateViewHolder calls return null, so setRenderer
        // must be called again before the adapter is reused.
        renderer = null;
        activity = null;
    }

    public interface DetailItemClickListener {
        public void onClick(View v);
    }

}
