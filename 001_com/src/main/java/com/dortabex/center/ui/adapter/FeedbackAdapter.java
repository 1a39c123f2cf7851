/*
 * Lists feedback entries as FeedbackItemView rows on top of LoadMoreAdapter. The base class keeps
 * the data list and handles row types. This class only builds a view from the stored context and
 * hands each row its bean.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dortabex.center.bean.FeedBackBean;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.adapter.holder.FeedbackItemViewHolder;
import com.dortabex.center.ui.widget.FeedbackItemView;

import java.util.List;

public class FeedbackAdapter extends LoadMoreAdapter<FeedBackBean,FeedbackItemViewHolder> {

    private Context context;

    public FeedbackAdapter(Context context,List<FeedBackBean> dataList) {
        super(dataList);
        this.context=context;
    }

    @Override
    protected FeedbackItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
         // Each holder wraps a new view built in code, with no layout inflation.
         FeedbackItemView itemView=new FeedbackItemView(context);
        return new FeedbackItemViewHolder(itemView);
    }

    @Override
    protected void bindItemViewHolder(FeedbackItemViewHolder holder, FeedBackBean item, int position, int realPosition) {
        holder.feedbackItemView.setData(item);
    }

    /**
     * Only delegates to the base class, which decides what kind of row the position holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
