/*
 * Shows a game topic page with mixed rows. The view type of each row is the type stored in its
 * GameSpecialTopicBean: 0 banner, 1 Shuoyou card, 2 video card, 3 footer, 4 section title.
 * onCreateViewHolder inflates a different layout and holder class for each type. onBindViewHolder
 * then uses the holder's class to decide which part of the bean to read. Taps on Shuoyou and video
 * cards report the adapter position through OnTopicClickListener.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GameSpecialTopicBean;
import com.dortabex.center.bean.Shuoyou;
import com.dortabex.center.bean.Video;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

public class GameTopicAdapter extends RecyclerView.Adapter<GameTopicAdapter.TopicViewHolder> {
    /**
     * Holds the rows as given, and addFooter adds to this same list. getItemCount needs it
     * non-null.
     */
    private List<GameSpecialTopicBean> topics;

    private Context context;
    private OnTopicClickListener listener;

    public GameTopicAdapter(Context context,List<GameSpecialTopicBean> topics) {
        this.topics=topics;
        this.context=context;
    }

    /**
     * Adds at most one footer. A list of types [4, 1, 2] becomes [4, 1, 2, 3], and a second call
     * sees the trailing 3 and adds nothing. An empty or null list gets no footer, but the adapter
     * is still notified.
     */
    public void addFooter(){
        // type 3 is the footer row
        if(topics!=null&&topics.size()>0){
           if(topics.get(topics.size()-1).getType()!=3){
               topics.add(new GameSpecialTopicBean(3));
           }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type outside 0 to 4 leaves the holder null.
        TopicViewHolder holder=null;
        if(viewType==0){
            View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_banner_item,parent,false);
            holder=new BannerViewHolder(itemView);
        }else if(viewType==1){
            View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.game_topic_item1,parent,false);
            holder=new ShuoyouViewHolder(itemView);
        }else if(viewType==2){
            View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.game_topic_item2,parent,false);
            holder=new VideoViewHolder(itemView);
        }else if(viewType==3){
            View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.game_topic_item3,parent,false);
            holder=new TopicViewHolder(itemView);
        }else if(viewType==4){
            View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.game_topic_title_item,parent,false);
            holder=new TitleViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type picks the holder, so each bean must carry a type that matches the
        // sub-object its row reads.
        return topics.get(position).getType();
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, final int position) {
        // The position is final so the click listeners created below can capture it. It is the
        // position at bind time.
        final GameSpecialTopicBean myTopic=topics.get(position);
        if(holder instanceof BannerViewHolder){
            GameSpecialTopicBean.Banner banner=myTopic.getBanner();
            ((BannerViewHolder)holder).descView.setText(banner.getSynopsis()+"");
            GlideUtils.loadImageWithResId(((BannerViewHolder)holder).bannerImage,banner.getPhotopath(),R.mipmap.index_banner_default);
        }else if(holder instanceof ShuoyouViewHolder){
            Shuoyou shuoyou=myTopic.getShuoyou();
            ((ShuoyouViewHolder)holder).titleView.setText(shuoyou.getTitle()+"");
            GlideUtils.loadImageWithResId(((ShuoyouViewHolder)holder).coverView,shuoyou.getBackground(),R.mipmap.category_default_s);
            GlideUtils.loadImageTransformed(((ShuoyouViewHolder)holder).anchorAvatarView,shuoyou.getAuthorImg(),R.mipmap.photo_user);
            ((ShuoyouViewHolder)holder).anchorNameView.setText(shuoyou.getAuthor()+"");
            ((ShuoyouViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onItemClick(position);
                    }
                }
            });
        }else if(holder instanceof VideoViewHolder){
            Video video=myTopic.getVideo();
            ((VideoViewHolder)holder).titleView.setText(video.getTitle());
            GlideUtils.loadImageWithResId(((VideoViewHolder)holder).coverView, video.getBackground(),R.mipmap.category_default_s);
            ((VideoViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onItemClick(position);
                    }
                }
            });

        }else if(holder instanceof TitleViewHolder){
            ((TitleViewHolder)holder).titleView.setText(myTopic.getTitle()+"");
        }
    }
    public void setListener(OnTopicClickListener listener){
        this.listener=listener;
    }
    /**
     * Receives the adapter position of a tapped Shuoyou or video card. The caller looks up the
     * bean itself.
     */
    public interface OnTopicClickListener{
        void onItemClick(int position);
    }
    /**
     * Common type for every row so that one adapter generic covers all the layouts. Used directly
     * for the footer.
     */
    public static class TopicViewHolder extends RecyclerView.ViewHolder{

        public TopicViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class TitleViewHolder extends TopicViewHolder{

        public TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView=(TextView)itemView.findViewById(R.id.title);
        }
    }

    static class VideoViewHolder extends TopicViewHolder{

        public ImageView coverView;
        public TextView  titleView;
        public View itemLayout;
        public VideoViewHolder(View itemView) {
            super(itemView);
            coverView=(ImageView)itemView.findViewById(R.id.video_banner);
            titleView=(TextView)itemView.findViewById(R.id.video_title);
            itemLayout=itemView.findViewById(R.id.topic_item2_layout);

        }
    }
    static class ShuoyouViewHolder extends TopicViewHolder{

        public ImageView coverView;
        public TextView  titleView;
        public ImageView anchorAvatarView;
        public TextView anchorNameView;
        public View itemLayout;
        public ShuoyouViewHolder(View itemView) {
            super(itemView);
            coverView=(ImageView)itemView.findViewById(R.id.iv_image);
            titleView=(TextView)itemView.findViewById(R.id.shouyou_desc);
            anchorAvatarView=(ImageView)itemView.findViewById(R.id.shouyou_anchor_img);
            anchorNameView=(TextView)itemView.findViewById(R.id.shuoyou_anchor);
            itemLayout=itemView.findViewById(R.id.topic_item1_layout);
        }
    }

    /**
     * The banner row has no click handling in this adapter.
     */
    static class BannerViewHolder extends TopicViewHolder{
        public ImageView bannerImage;
        public TextView  descView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage=(ImageView)itemView.findViewById(R.id.iv_topic_banner);
            descView=(TextView)itemView.findViewById(R.id.topic_desc);
        }
    }
}
