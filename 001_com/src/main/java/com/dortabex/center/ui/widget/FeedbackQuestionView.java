package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.FeedbackQuestionData;

/**
 * One question type in the feedback form: its name, and a mark shown while it is the chosen one.
 * The adapter styles the text, the mark and the background for the selected and unselected rows.
 */
public class FeedbackQuestionView extends LinearLayout {
    private LinearLayout questionLayout;
    private TextView questionText;
    private ImageView selectedIcon;

    public FeedbackQuestionView(Context context) {
        this(context, null);
    }

    public FeedbackQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feedback_question_view, this);
        questionLayout = (LinearLayout) findViewById(R.id.ll_feedback_question);
        questionText = (TextView) findViewById(R.id.tv_feedback_question);
        selectedIcon = (ImageView) findViewById(R.id.iv_feedback_question);
    }

    public void setData(FeedbackQuestionData.DataBean data) {
        questionText.setText(data.getName());
    }

    public TextView getTv() {
        return questionText;
    }

    public ImageView getIv() {
        return selectedIcon;
    }

    public LinearLayout getLl_feedback_question() {
        return questionLayout;
    }
}
