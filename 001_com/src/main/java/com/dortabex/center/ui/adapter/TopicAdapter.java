/*
 * Shows a list of topics through LoadMoreAdapter, which keeps its default view types and routes
 * item holder creation and binding to the topic methods below. Each row shows an image and a name,
 * and tapping the image opens one of two screens, chosen by the topic's type.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.bean.TopicBean;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.adapter.holder.TopicViewHolder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

/**
 * 专题列表
 */
public class TopicAdapter extends LoadMoreAdapter {
    private Context context;
    private List<TopicBean> topics;

    public TopicAdapter(Context context,List<TopicBean> topics){
        super(topics);
        this.context=context;
        this.topics=topics;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createTopicHolder(parent,viewType);
    }

    protected TopicViewHolder createTopicHolder(ViewGroup parent, int viewType){
        // Inflated with a null parent, so the layout_ attributes of the XML root are not applied
        // against the RecyclerView.
        View view=LayoutInflater.from(context).inflate(R.layout.topic_item,null,false);
        return new TopicViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object data, int position, int viewType) {
        bindTopic((TopicViewHolder)holder,(TopicBean)data,position,viewType);
    }

    protected void bindTopic(TopicViewHolder holder, final TopicBean topic, int position, int viewType){
        GlideUtils.loadImageWithResId(holder.topicImage,topic.getPhotopath(),R.mipmap.banner_default);
        holder.topicName.setText(topic.getSubname());
        // Only the image takes clicks, not the whole row; the topic is captured from this bind.
        holder.topicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens a screen by the topic id alone; any other type opens a screen with
                // a Bundle holding the id and enter_type "From List", while TopicPagerAdapter
                // sends "From_index_topic" for the same case.
                if(topic.getType()==1){
                    FragmentLauncher.openFragment4192(context,topic.getId());
                }else{
                    Bundle bundle=new Bundle();
                    bundle.putString("id", topic.getId());
                    bundle.putString("enter_type","From List");
                    FragmentLauncher.openFragment4121(context,bundle);
                }

            }
        });
    }
}
