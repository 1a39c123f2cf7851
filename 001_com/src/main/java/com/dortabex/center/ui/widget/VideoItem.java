/*
 * Card for one video or live stream. setData copies the bean's title, author name, formatted play
 * count, like flag, rounded cover and author avatar into the views, and keeps the bean for clicks.
 * Tapping the card opens a player with the vid and title in a Bundle: video type "2" opens the
 * video player, and any other type opens the live web view; both are started with the application
 * context. Any exception during that handling, including a tap before setData has run, is caught
 * and printed.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.VideoDetailBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoItem extends LinearLayout implements View.OnClickListener {

    private ImageView coverImage;
    private TextView coverTitle;
    private ImageView loveIcon;

    private ImageView anchorAvatar;
    private TextView anchorName;
    private TextView likeNum;
    private Map<String,String> extraParams = new HashMap<>();
    private VideoDetailBean videoDetail;
    private RelativeLayout postVideoLayout;
    private RelativeLayout likeNumLayout;


    /**
     * The two shorter constructors chain into this one, so each instance inflates item_video and
     * looks up its views exactly once.
     */
    public VideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public VideoItem(Context context) {
        this(context, null);
    }

    public VideoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        inflate(getContext(), R.layout.item_video, this);
        coverTitle = ViewFinder.findView(this, R.id.video_cover_tv);
        coverImage = ViewFinder.findView(this, R.id.video_cover_img);
        loveIcon = ViewFinder.findView(this, R.id.video_love_img);
        anchorAvatar = ViewFinder.findView(this, R.id.video_anchor_img);
        anchorName = ViewFinder.findView(this, R.id.video_anchor_tv);
        likeNum = ViewFinder.findView(this, R.id.video_like_num);

        // Both layouts use this view as their click listener, but onClick acts only on the
        // normal_post_video_layout id.
        postVideoLayout = ViewFinder.findViewWithListener(this, R.id.normal_post_video_layout, this);
        likeNumLayout = ViewFinder.findViewWithListener(this, R.id.item_video_like_num_layout, this);
    }

    /**
     * A null bean returns early and keeps the previously bound bean and views.
     */
    public void setData(VideoDetailBean data) {
        if (data == null) {
            return;
        }
        videoDetail=data;
        coverTitle.setText(data.getTitle());
        anchorName.setText(data.getAuthorName());
        // The view named likeNum shows the play count, formatted by SystemUtils.formatCount.
        likeNum.setText(SystemUtils.formatCount(data.getPlayNum()));
        // The love icon is selected only when isLike is exactly 1; any other value leaves it
        // unselected.
        loveIcon.setSelected(data.getIsLike()==1);
        // The cover is loaded with a corner radius of 20, and category_default_cir is used as its
        // placeholder; the avatar falls back to photo_user.
        GlideUtils.loadRoundedImage(coverImage, data.getCoverImg(),20, R.mipmap.category_default_cir);
        GlideUtils.loadImageTransformed(anchorAvatar, data.getAuthorAvatar(), R.mipmap.photo_user);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.normal_post_video_layout) {
                Bundle bundle = new Bundle();
                bundle.putString("vid", videoDetail.getVid());
                bundle.putString("title", videoDetail.getTitle());
                // A null video type throws here and is caught below, so such a tap opens nothing.
                if(videoDetail.getVideoType().equals("2")) {
                    //视频
                    FragmentLauncher.openVideoPlay(ZApplication.getAppContext(), bundle);
                } else  {
                    //直播
                    FragmentLauncher.openLiveVideoWebView(ZApplication.getAppContext(), bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
