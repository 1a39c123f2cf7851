/*
 * Holder whose root item view is cast to FeedbackItemView and kept in a public field for binding.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.ui.widget.FeedbackItemView;

public class FeedbackItemViewHolder extends RecyclerView.ViewHolder {
    public  FeedbackItemView feedbackItemView;

    public FeedbackItemViewHolder(View itemView) {
        super(itemView);
        feedbackItemView = (FeedbackItemView) itemView;
    }
}
