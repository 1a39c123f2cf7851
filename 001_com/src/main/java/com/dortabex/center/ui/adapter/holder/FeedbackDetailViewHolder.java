/*
 * Holder whose item view must itself be a FeedbackDetailView, exposed as detailView for the
 * adapter to fill in.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.ui.widget.FeedbackDetailView;

public class FeedbackDetailViewHolder  extends RecyclerView.ViewHolder {
    public FeedbackDetailView detailView;

    public FeedbackDetailViewHolder(View itemView) {
        super(itemView);
        detailView = (FeedbackDetailView) itemView;

    }
}
