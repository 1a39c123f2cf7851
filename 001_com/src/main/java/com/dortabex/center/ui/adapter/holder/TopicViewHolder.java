/*
 * Holder for a topic row that looks up the topic image, the name text and the surrounding layout
 * by id, once, at construction; the layout is kept as a plain View, so its actual container type
 * does not matter.
 */
package com.dortabex.center.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

public class TopicViewHolder extends RecyclerView.ViewHolder {
    public ImageView topicImage;
    public TextView topicName;
    public View topicLayout;
    public TopicViewHolder(View itemView) {
        super(itemView);
        topicImage = (ImageView) ViewFinder.findView(itemView,R.id.iv_topic_item);
        topicName = (TextView) ViewFinder.findView(itemView,R.id.tv_topic_name);
        topicLayout = (View) ViewFinder.findView(itemView,R.id.ll_topic);
    }
}
