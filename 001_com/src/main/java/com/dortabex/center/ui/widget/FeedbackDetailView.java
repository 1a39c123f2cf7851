package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.FeedbackDetailBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One reply in a feedback's detail list: its text and day, with a divider below every reply but the
 * last.
 */
public class FeedbackDetailView extends LinearLayout {
    private TextView contentText;
    private TextView dateText;
    private View divider;

    public FeedbackDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.feedback_detail_view, this);
        contentText = (TextView) findViewById(R.id.tv_reply_content);
        dateText = (TextView) findViewById(R.id.tv_reply_date);
        divider = findViewById(R.id.reply_divider);
    }

    public void setData(FeedbackDetailBean item, boolean showDivider) {
        contentText.setText(item.getContent());
        dateText.setText(formatDate(item.getRecordtime()));
        divider.setVisibility(showDivider ? VISIBLE : GONE);
    }

    /** Epoch seconds as month-day, as the feedback list shows them; empty when unreadable. */
    private String formatDate(String recordTime) {
        try {
            return new SimpleDateFormat("MM-dd").format(new Date(Long.parseLong(recordTime) * 1000L));
        } catch (Exception e) {
            return "";
        }
    }
}
