package com.dortabex.center.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;

import java.util.List;

/**
 * List adapter of the RecyclerFragment pages: each row's type is its item's type, and the
 * ItemViewFactory creates and binds the row. The list is the page's own item list, so the
 * load-more footer that RecyclerFragment adds through LoadMoreAdapter sits at its end.
 */
public class CommonAdapter extends LoadMoreAdapter<CommonItemType, ItemViewHolder> {

    protected Context context;
    private ItemViewFactory factory;
    private String noMoreText;

    @SuppressWarnings("unchecked")
    public CommonAdapter(Context context, List items) {
        super(items);
        this.context = context;
    }

    public void setItemViewFactory(ItemViewFactory factory) {
        this.factory = factory;
    }

    /**
     * Text of the footer once everything is loaded; null or "" keeps the default text.
     */
    public void setNoMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
    }

    @Override
    public String getEmptyText() {
        return noMoreText;
    }

    @SuppressWarnings("unchecked")
    public void setData(List data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader() && position == 0) {
            return TYPE_HEADER;
        } else if (hasFooter() && position == dataList.size() - 1) {
            return TYPE_FOOTER;
        }
        return dataList.get(position).getItemType();
    }

    @Override
    protected ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return factory != null ? new ItemViewHolder(factory.createView(viewType, parent)) : null;
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_FOOTER || viewType == TYPE_HEADER) {
            super.onBindViewHolder(holder, position);
        } else {
            bindItemViewHolder((ItemViewHolder) holder, dataList.get(position), position, viewType);
        }
    }

    @Override
    protected void bindItemViewHolder(ItemViewHolder holder, CommonItemType item, int position, int viewType) {
        if (factory == null) {
            return;
        }
        switch (viewType) {
            case 2002:
                factory.onBindType2002(holder, item, position);
                break;
            case 2003:
                factory.onBindType2003(holder, item, position);
                break;
            case 2004:
                factory.onBindType2004(holder, item, position);
                break;
            case 2005:
                factory.onBindType2005(holder, item, position);
                break;
            case 2006:
                factory.onBindType2006(holder, item, position);
                break;
            case 2007:
                factory.onBindType2007(holder, item, position);
                break;
            case 2008:
                factory.onBindType2008(holder, item, position);
                break;
            default:
                factory.bindView(holder, item, position);
                break;
        }
    }
}
