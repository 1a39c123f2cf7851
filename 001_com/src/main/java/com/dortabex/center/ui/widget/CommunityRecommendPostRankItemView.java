/*
 * Shows the recommend page's post ranking as one inflated row per post inside a
 * LinearLayoutContainer. Each row gets a background chosen by the post's top type, its title,
 * comment and hot counts, and its first image. Tapping a row opens the post URL in
 * CommonWebviewActivity. setData replaces all rows each time it receives a non-null list.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

/**
 * 推荐页面游戏帖子排行榜
 */
public class CommunityRecommendPostRankItemView extends RelativeLayout implements View.OnClickListener {
    private LinearLayoutContainer containerLayout;
    private List<PostItemEntity> posts;

    /**
     * The one-argument constructor takes an Activity but passes it on as a plain Context.
     */
    public CommunityRecommendPostRankItemView(Activity context) {
        this(context, null);
    }

    public CommunityRecommendPostRankItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityRecommendPostRankItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_post_rank_itemview, this);
        containerLayout = (LinearLayoutContainer) findViewById(R.id.layout_container);
    }

    /**
     * A null list keeps the current rows; an empty list clears them.
     */
    public void setData(List<PostItemEntity> postItemEntityList) {
        if (postItemEntityList == null) {
            return;
        }
        this.posts = postItemEntityList;
        bindPosts();
    }

    private void bindPosts() {
        // Rows are rebuilt from scratch on every bind.
        containerLayout.removeAllViews();
        for (int index = 0; index < posts.size(); index++) {
            final PostItemEntity post = posts.get(index);
            // Null entries are skipped, so the number of rows can be lower than the list size.
            if (post != null) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.recommend_region_rank__itemview, null);
                RelativeLayout relativeLayout = view.findViewById(R.id.top_rl);
                // Top types 1, 2 and 3 pick the diamond, gold and silver backgrounds; any other
                // value keeps the layout's own background.
                switch (post.getTopType()) {
                    case 1:
                        //钻石贴子
                        relativeLayout.setBackgroundResource(R.mipmap.bg_diamond_post);
                        break;
                    case 2:
                        relativeLayout.setBackgroundResource(R.mipmap.bg_gold_post);
                        break;
                    case 3:
                        relativeLayout.setBackgroundResource(R.mipmap.bg_silver_post);
                        break;
                }
                // The whole row is clickable and reads the URL at tap time from the post captured
                // for this row.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = post.getPostUrl();
                        CommonWebviewActivity.startWithUrl(getContext(), url);
                    }
                });
                RoundImageView imageView = (RoundImageView) view.findViewById(R.id.image);
                TextView textView = (TextView) view.findViewById(R.id.text);
                TextView commentText = (TextView) view.findViewById(R.id.comment_text);
                TextView hotText = (TextView) view.findViewById(R.id.hot_text);
                textView.setText(post.getPostName());
                commentText.setText(post.getCommentNum());
                hotText.setText(post.getHotTotal());
                // The image falls back to icon_df1_657 through GlideUtils.
                GlideUtils.loadImageWithResId(imageView, post.getFirstImage(), R.mipmap.icon_df1_657);
                containerLayout.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Attach and detach only call through to the parent.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
