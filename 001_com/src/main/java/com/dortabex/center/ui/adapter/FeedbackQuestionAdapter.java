/*
 * Shows feedback question choices as a single-choice list, with the beans' selected flags in the
 * shared list as the real state. The selected bean's row gets white text, a visible icon and the
 * selected background, and every other row gets grey text and the plain block background. A click
 * clears the flag on the row recorded in selectedPosition and sets the clicked one. It then
 * rebinds the whole list so each row's style follows the flags again.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.FeedbackQuestionData;
import com.dortabex.center.ui.adapter.holder.FeedbackQuestionViewHolder;

import java.util.List;

/**
 * 意见反馈RecyclerView的adapter
 */

public class FeedbackQuestionAdapter extends RecyclerView.Adapter<FeedbackQuestionViewHolder> {

    private List<FeedbackQuestionData.DataBean> items;
    /**
     * Stays 0 until a selected row is bound, and is only updated during binding, so it holds the
     * last selected row that was bound.
     */
    private int selectedPosition;//被选中的position
    private Context context;

    public FeedbackQuestionAdapter(Context context, List<FeedbackQuestionData.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public FeedbackQuestionViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_question, parent, false);
        return new FeedbackQuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FeedbackQuestionViewHolder holder, final int position) {

        holder.questionView.setData(items.get(position));

        if (items.get(position).isSelected()) {
            selectedPosition = position;//记录被选中的position
            TypedValue colorValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.themeColor, colorValue, true);
            applyItemStyle(holder, R.color.cl_while, View.VISIBLE, R.drawable.bg_feedback_selected);
        } else {
            applyItemStyle(holder, R.color.color_6c6c6c, View.GONE, R.mipmap.bg_block);
        }


        // The listener keeps the position from this bind, which is only correct because every
        // click ends in a full rebind.
        holder.questionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the old flag first keeps no more than one item flagged; when the
                // clicked row is the recorded one, nothing is cleared.
                if (selectedPosition != position) {
                    items.get(selectedPosition).setSelected(false);
                }
                // A click on an already selected item changes nothing and skips the refresh.
                if (!items.get(position).isSelected()) {
                    items.get(position).setSelected(true);
                    TypedValue colorValue = new TypedValue();
                    context.getTheme().resolveAttribute(R.attr.themeColor, colorValue, true);
                    applyItemStyle(holder, R.color.cl_while, View.VISIBLE, R.drawable.bg_feedback_selected);
                    // The full refresh restyles the old row as unselected and moves
                    // selectedPosition to the new one during binding.
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the selected and unselected looks in one place: text colour, icon visibility and
     * container background always change together.
     */
    private void applyItemStyle(FeedbackQuestionViewHolder holder, int textResId, int visibility, int bgResId) {
        holder.questionView.getTv().setTextColor(context.getResources().getColor(textResId));
        holder.questionView.getIv().setVisibility(visibility);
        holder.questionView.getLl_feedback_question().setBackgroundResource(bgResId);
    }
}
