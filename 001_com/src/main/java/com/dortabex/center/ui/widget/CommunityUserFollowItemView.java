package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dortabex.center.R;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.SocialShareActivity;
import com.dortabex.center.ui.video.FragmentListVideo;
import com.dortabex.center.utils.Logger;

import java.util.List;

/**
 * Feed item for a post by a followed user. The avatar, the whole item, the comment count and the
 * more icon each open a different screen.
 */
public class CommunityUserFollowItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView avatarIcon;
    private TextView nicknameText;
    private RoundRelativeLayout videoLayout;
    private ImageView moreIcon;
    private TextView postNameText;
    private TextView displayTimeText;
    private TextView descText;
    private TextView hotText;
    private TextView jinghuaText;
    private TextView keyText;
    private View moreImageLayout;
    private RoundImageView moreImage1;
    private RoundImageView moreImage2;
    private RoundImageView moreImage3;
    private TextView picCountText;
    private RoundImageView oneImage;
    private View oneImageLayout;
    private TextView regionNameText;
    private TextView commentText;
    private PostItemEntity postItem;
    private String postUrl;
    private String userUrl;
    private ImageView officialIcon;
    private ImageView creatorIcon;
    /////////////////////////////////////////////////////////////// ListVideo
    protected boolean detached;
    private OrientationUtils orientationUtils;
    private FragmentListVideo listVideoFragment;
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoManager;

    public CommunityUserFollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityUserFollowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both constructors end here, and the two-argument one passes a default style of 0, so the
        // layout is inflated exactly once per view.
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children to it, so every
        // findViewById below depends on this call coming first.
        LayoutInflater.from(getContext()).inflate(R.layout.community_user_follow_itemview, this);

        avatarIcon = (ImageView) findViewById(R.id.iv_avatar);
        avatarIcon.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        videoLayout = (RoundRelativeLayout) findViewById(R.id.normal_post_video_layout);
        postNameText = (TextView) findViewById(R.id.tv_post_name);
        displayTimeText = (TextView) findViewById(R.id.tv_display_time);
        descText = (TextView) findViewById(R.id.tv_desc);
        jinghuaText = (TextView) findViewById(R.id.tv_jinghua);
        keyText = (TextView) findViewById(R.id.tv_key);
        moreImageLayout = findViewById(R.id.more_image_layout);
        moreImage1 = (RoundImageView) findViewById(R.id.more_image1);
        moreImage2 = (RoundImageView) findViewById(R.id.more_image2);
        moreImage3 = (RoundImageView) findViewById(R.id.more_image3);
        oneImage = (RoundImageView) findViewById(R.id.one_image);
        hotText = (TextView) findViewById(R.id.tv_post_hot);
        picCountText = (TextView) findViewById(R.id.tv_pic_count);

        // A tap anywhere on the item that no child consumes opens the post page.
        findViewById(R.id.layout).setOnClickListener(this);
        oneImageLayout = findViewById(R.id.one_image_layout);
        regionNameText = (TextView) findViewById(R.id.tv_region_name);
        commentText = (TextView) findViewById(R.id.tv_comment);
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        moreIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        // The region name gets this listener but matches no branch in onClick, so tapping it does
        // nothing.
        regionNameText.setOnClickListener(this);
        officialIcon = (ImageView) findViewById(R.id.iv_official);
        creatorIcon = (ImageView) findViewById(R.id.iv_iscreator);

        /////////////////////////////////////////////////////////////////////////////////////////////ListVideo
        Debuger.enable();
        videoManager = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The avatar is handled in the else branch; any id not listed there or below is ignored.
        if (id != R.id.iv_avatar) {
            if (id == R.id.iv_more) {
                String isSelf = postItem.getIsSelf();
                int collectionsStatus = postItem.getCollectionsStatus();
                // isSelf counts as true only for the exact string "1"; null or any other value
                // gives false. This item passes share type 2, while the classify item view passes
                // 1.
                SocialShareEntity socialShareEntity = new SocialShareEntity(postUrl, postNameText.getText().toString(), "",
                        descText.getText().toString(), "1".equals(isSelf) ? true : false, postItem.getPostId(), 2, collectionsStatus);
                SocialShareActivity.start(getContext(), socialShareEntity);
            } else if (id == R.id.layout) {
                List<String> smallImg = postItem.getImg();
                // Gson writes a null image list as the text "null", so the log call does not fail
                // when there are no images.
                Logger.log("XXX-111-LOg", new Gson().toJson(smallImg));
                CommonWebviewActivity.startWithUrl(getContext(), postUrl);
            } else if (id == R.id.tv_comment) {
                // Mode 1 opens the same post URL in comment mode.
                CommonWebviewActivity.startWithPageType(getContext(), postUrl, 1);
            }
        } else {
            CommonWebviewActivity.startWithUrl(getContext(), userUrl);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both window callbacks act only when a list video fragment is set. The detached flag then
        // follows the window state.
        if (listVideoFragment != null) {
            detached = false;
            GSYVideoManager.onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listVideoFragment != null) {
            detached = true;
            GSYVideoManager.releaseAllVideos();
            // The orientation listener is released only when one exists.
            if (orientationUtils != null)
                orientationUtils.releaseListener();
        }

    }

}
