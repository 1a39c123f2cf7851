/*
 * Shows one feedback entry as a row with its content, its reply count and a month-day date, and
 * opens the feedback detail screen when the row is tapped. setData fills the text views and keeps
 * the bean. onClick then passes that bean in a Bundle under "feedbackBean" to FragmentLauncher, so
 * a tap before any successful setData does nothing.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.FeedBackBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackItemView extends RelativeLayout implements View.OnClickListener {
    private TextView contentView, replyCountView, dateView;
    private Context context;
    private FeedBackBean feedBackBean;

    public FeedbackItemView(Context context) {
        this(context, null);
    }

    public FeedbackItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflating into this view has to come before the lookups below, because they search the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.feedbackitem, this);
        ViewFinder.setOnClick(this, R.id.ll_feed_item, this);
        contentView = (TextView) ViewFinder.findView(this, R.id.tv_feedcontent);
        replyCountView = (TextView) ViewFinder.findView(this, R.id.tv_reply_num);
        dateView = (TextView) ViewFinder.findView(this, R.id.tv_feed_date);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_feed_item) {
            if(feedBackBean == null){
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("feedbackBean", feedBackBean);
            FragmentLauncher.openFeedbackDetail(getContext(), bundle);
        }
    }

    public void setData(FeedBackBean feedBackBean) {
        // A null bean leaves the earlier text and the earlier bound bean in place.
        if(feedBackBean == null){
            return;
        }
        this.feedBackBean = feedBackBean;
        contentView.setText(feedBackBean.getContent());
        replyCountView.setText(feedBackBean.getReplycount());
        dateView.setText(formatTime(feedBackBean.getRecordtime()));
    }


    /**
     * recordTime is parsed as epoch seconds and multiplied by 1000 to get the milliseconds that
     * Date expects. The result is formatted as month-day in the device's default time zone. A null
     * or non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    public String formatTime(String recordTime) {
        SimpleDateFormat df = new SimpleDateFormat("MM-dd");
        long time = Long.parseLong(recordTime) * 1000L;
        return df.format(new Date(time));
    }

}
