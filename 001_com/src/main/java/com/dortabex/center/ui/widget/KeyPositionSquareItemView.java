/*
 * Shows one post tile in the square lists: a cover image, a video marker, heat, an optional "TOP
 * n" rank, a name and a region or topic tag. initViews wires the body click once, and bindData
 * stores the bean that this click reads later. Tapping the tag opens a region page or a topic
 * page, depending on isTopic.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyPositionSquareBean;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.SubjectTalkActivity;
import com.dortabex.center.utils.GlideUtils;

public class KeyPositionSquareItemView extends LinearLayout {
    private ImageView videoImage;
    private TextView hotSizeText;
    private ImageView videoIcon;
    private TextView videoText;
    private TextView sortText;
    private TextView nameText;
    private TextView tagText;
    /**
     * Set by bindData and read by the body click listener, so a tap opens the post URL from the
     * latest bind.
     */
    private KeyPositionSquareBean squareBean;
    private View layout;//帖子详情
    private View allLayout;
    private CardView cardView;

    public KeyPositionSquareItemView(Context context) {
        this(context,null);
    }

    public KeyPositionSquareItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public KeyPositionSquareItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.key_position_square_item_view, this);
        videoImage = findViewById(R.id.videoImg);
        hotSizeText = findViewById(R.id.hot_size_text);
        videoIcon = findViewById(R.id.icon_video);
        videoText = findViewById(R.id.text_video);
        sortText = findViewById(R.id.sort_text);
        nameText = findViewById(R.id.name);
        tagText = findViewById(R.id.tag);
        layout = findViewById(R.id.layout);
        // Registered once, before any data is bound; squareBean starts null, so this click needs
        // bindData to have run.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebviewActivity.startWithUrl(getContext(),squareBean.getPostUrl());
            }
        });
        allLayout = findViewById(R.id.all_layout);
        cardView = findViewById(R.id.cardView);
    }
    public  void bindData(final KeyPositionSquareBean bean,boolean isShowSort){
        this.squareBean  = bean;
        String videoImg = bean.getVideoImg();
        String videoUrl = bean.getVideo();

        bean.getImg();

        // Both video markers are reset to hidden and shown again only for a non-empty video URL,
        // so a reused view doesn't keep them from an earlier bean.
        videoIcon.setVisibility(GONE);
        videoText.setVisibility(GONE);
        if(!TextUtils.isEmpty(videoUrl)){
            videoIcon.setVisibility(VISIBLE);
            videoText.setVisibility(VISIBLE);
        }
        GlideUtils.loadImageWithResId(videoImage, videoImg, R.mipmap.bg_key_post_cover_image_default);
        layout.setVisibility(VISIBLE);
        // Builds e.g. "TOP 3" for index 3; INVISIBLE rather than GONE keeps the rank's space in
        // the layout when it is hidden.
        sortText.setText("TOP "+bean.getIndex());
        sortText.setVisibility(isShowSort?VISIBLE:INVISIBLE);
        nameText.setText(bean.getPostName());
        // Non-topic posts show the region name; topic posts wrap the topic name in "#", e.g.
        // "Racing" becomes "#Racing#".
        if(!bean.isTopic()){
            tagText.setText(bean.getRegionName());
        }else{
            tagText.setText("#" + bean.getTopicsName() + "#");
        }
        hotSizeText.setText(bean.getHotTotal());

        // A new listener is set on each bind and captures this bean, so the tag opens the page of
        // the post bound last.
        tagText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!bean.isTopic()){//点击的标签是特色专区
                    String regionId = bean.getRegionId();
                    CommunitySpecialAreaActivity.start(getContext(), regionId);
                }else{//点击的标签是话题圈
                    String topicsId = bean.getTopicsId();
                    SubjectTalkActivity.start(getContext(),topicsId);
                }
            }
        });

    }
}
