/*
 * Shows up to two videos side by side in one row and opens whichever one is tapped. The
 * constructor inflates item_video2 once and caches its child views. setData must run before any
 * tap, because onClick reads the videoList saved there and indexes it by slot. Slot one maps to
 * list index 0 and slot two to index 1, and later entries are ignored. Each tap builds a Bundle
 * with vid and title and hands it to FragmentLauncher, choosing the target by video type.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.VideoDetailBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.AccessUtils;
import com.dortabex.center.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoItem2 extends LinearLayout implements View.OnClickListener{
    private TextView likeNumText1, titleText1, anchorText1;
    private TextView likeNumText2, titleText2, anchorText2;
    private ImageView loveImg2, loveImg1;
    private RoundImageView coverImg1, coverImg2;
    private ImageView anchorImg1, anchorImg2;
    private LinearLayout layout1, layout2;
    private Map<String, String> paramMap = new HashMap<>();

    public VideoItem2(Context context) {
        this(context, null);
    }

    public VideoItem2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoItem2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_video2, this);
        titleText1 = ViewFinder.findView(this, R.id.video_cover_tv);
        titleText2 = ViewFinder.findView(this, R.id.video_cover_tv2);
        anchorText1 = ViewFinder.findView(this, R.id.video_anchor_tv);
        anchorText2 = ViewFinder.findView(this, R.id.video_anchor_tv2);
        likeNumText1 = ViewFinder.findView(this, R.id.video_like_num);
        likeNumText2 = ViewFinder.findView(this, R.id.video_like_num2);

        loveImg1 = ViewFinder.findView(this, R.id.video_love_img);

        coverImg1 = ViewFinder.findView(this, R.id.video_cover_img);
        coverImg2 = ViewFinder.findView(this, R.id.video_cover_img2);
        anchorImg1 = ViewFinder.findView(this, R.id.video_anchor_img);
        anchorImg2 = ViewFinder.findView(this, R.id.video_anchor_img2);

        // These three-argument lookups pass this item as a further argument for the two video
        // slots and the two play-count areas, and onClick below switches on exactly those ids.
        layout1 = ViewFinder.findView(this, R.id.videoLayout1, this);
        layout2 = ViewFinder.findView(this, R.id.videoLayout2, this);

        loveImg2 = ViewFinder.findView(this, R.id.video_love_img2);
        ViewFinder.findView(this, R.id.item_video_like_num_layout, this);
        ViewFinder.findView(this, R.id.item_video_like_num_layout2, this);
    }

    /**
     * Only setData sets this and onClick reads it with fixed indexes 0 and 1, so it must hold the
     * list whose entries are currently on screen.
     */
    private List<VideoDetailBean> videoList;

    /**
     * 设置数据
     *
     * @param list
     */
    public void setData(List<VideoDetailBean> list) {
        // A null or empty list returns at once and leaves the previous views and videoList as they
        // were.
        if (list == null || list.size() < 1)
            return;
        this.videoList = list;
        // Both slots are reset first, so an item that is filled again does not keep showing a
        // second video from an earlier, longer list.
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        if (list.size() > 0) {
            layout1.setVisibility(View.VISIBLE);
            // With a single video the second slot is INVISIBLE rather than GONE, so it keeps its
            // space and the first card keeps its width. For example, a list of size 1 leaves
            // layout2 INVISIBLE, while size 2 reaches the block below and makes it VISIBLE.
            layout2.setVisibility(View.INVISIBLE);
            titleText1.setText(list.get(0).getTitle());
            anchorText1.setText(list.get(0).getAuthorName());
            // The number shown in the like-count text is the play count, passed through
            // AccessUtils.formatNumber.
            likeNumText1.setText(AccessUtils.formatNumber(list.get(0).getPlayNum()));
            // Glide is bound to this view's context and caches the source image on disk, while the
            // avatar goes through ImageLoader with R.mipmap.photo_user passed along.
            Glide.with(getContext()).load(list.get(0).getCoverImg()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(coverImg1);
            ImageLoader.loadAvatar(anchorImg1, list.get(0).getAuthorAvatar(),R.mipmap.photo_user);
        }
        if (list.size() > 1) {
            layout2.setVisibility(View.VISIBLE);
            titleText2.setText(list.get(1).getTitle());
            anchorText2.setText(list.get(1).getAuthorName());
            likeNumText2.setText(AccessUtils.formatNumber(list.get(1).getPlayNum()));
            Glide.with(getContext()).load(list.get(1).getCoverImg()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(coverImg2);
            ImageLoader.loadAvatar(anchorImg2, list.get(1).getAuthorAvatar(), R.mipmap.photo_user);
        }
    }


    @Override
    public void onClick(View v) {
        // Both branches navigate with the application context from ZApplication, not with this
        // view's own context.
        switch (v.getId()) {
            case R.id.videoLayout1:
                Bundle bundle = new Bundle();
                bundle.putString("vid", videoList.get(0).getVid());
                bundle.putString("title", videoList.get(0).getTitle());
                // A video type of "2" opens through openVideoPlay and any other value through
                // openLiveVideoWebView. getVideoType must not be null, because equals is called on it.
                if (videoList.get(0).getVideoType().equals("2")) {
                    FragmentLauncher.openVideoPlay(ZApplication.getAppContext(),bundle);
                }else{
                    FragmentLauncher.openLiveVideoWebView(ZApplication.getAppContext(), bundle);
                }
                break;
            case R.id.videoLayout2:
                // layout2 is INVISIBLE only when setData received a single video, so this check
                // keeps index 1 from being read from a one-item list.
                if (layout2.getVisibility() != INVISIBLE) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("vid", videoList.get(1).getVid());
                    bundle1.putString("title", videoList.get(1).getTitle());
                    if (videoList.get(1).getVideoType().equals("2")) {
                        FragmentLauncher.openVideoPlay(ZApplication.getAppContext(),bundle1);
                    }else{
                        FragmentLauncher.openLiveVideoWebView(ZApplication.getAppContext(), bundle1);
                    }
                }
                break;
            case R.id.item_video_like_num_layout:
                break;
            case R.id.item_video_like_num_layout2:
                break;

        }
    }
}
