/*
 * Holder for a row layout that contains a FeedbackQuestionView. Unlike the holders that cast the
 * root, it looks the question view up by id through ViewFinder, once, at construction.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.widget.FeedbackQuestionView;

public class FeedbackQuestionViewHolder  extends RecyclerView.ViewHolder {
    public FeedbackQuestionView questionView;

    public FeedbackQuestionViewHolder(View itemView) {
        super(itemView);
        questionView = (FeedbackQuestionView) ViewFinder.findView(itemView,R.id.item_feedback_question_view);
    }
}
