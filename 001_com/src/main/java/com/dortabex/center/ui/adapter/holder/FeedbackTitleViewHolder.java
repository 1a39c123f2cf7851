package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

/**
 * Header row of the feedback detail list (feed_detail_title): the feedback's text, the user's
 * message, its date and up to five pictures, each in its own container.
 */
public class FeedbackTitleViewHolder extends RecyclerView.ViewHolder {
    public TextView contentView;
    public TextView userMsgView;
    public TextView dateView;
    public View imagesLayout;
    public ImageView image1, image2, image3, image4, image5;
    public View image1Container, image2Container, image3Container, image4Container, image5Container;

    public FeedbackTitleViewHolder(View itemView) {
        super(itemView);
        contentView = ViewFinder.findView(itemView, R.id.tv_feed_detail_content);
        userMsgView = ViewFinder.findView(itemView, R.id.tv_feed_detail_usermsg);
        dateView = ViewFinder.findView(itemView, R.id.tv_feed_detail_date);
        imagesLayout = ViewFinder.findView(itemView, R.id.ll_feed_detail_images);
        image1 = ViewFinder.findView(itemView, R.id.iv_feed_detail1);
        image2 = ViewFinder.findView(itemView, R.id.iv_feed_detail2);
        image3 = ViewFinder.findView(itemView, R.id.iv_feed_detail3);
        image4 = ViewFinder.findView(itemView, R.id.iv_feed_detail4);
        image5 = ViewFinder.findView(itemView, R.id.iv_feed_detail5);
        image1Container = ViewFinder.findView(itemView, R.id.fl_feed_detail1);
        image2Container = ViewFinder.findView(itemView, R.id.fl_feed_detail2);
        image3Container = ViewFinder.findView(itemView, R.id.fl_feed_detail3);
        image4Container = ViewFinder.findView(itemView, R.id.fl_feed_detail4);
        image5Container = ViewFinder.findView(itemView, R.id.fl_feed_detail5);
    }
}
