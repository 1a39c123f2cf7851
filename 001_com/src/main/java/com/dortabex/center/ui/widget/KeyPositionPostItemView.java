/*
 * Renders one post card with an author row, post name, heat, region or topic tag, key type, model
 * name, client icon, rank, and either a cover image or an inline video player. The owner builds it
 * with an Activity, may call setPageType, then calls bindData with a PostItemEntity. bindData
 * fills the views, replaces the video player when the post has a video, and saves the post URL and
 * user id that onClick reads later. initVideoPlayer sets up the player through the shared
 * GSYVideoManager: it forces mute on prepare and on completion, and writes
 * AppState.isVideoFullscreen when fullscreen changes. A PrepareListener passed to bindData is told
 * when the user taps the player's start icon.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.ui.activity.SocialShareActivity;
import com.dortabex.center.ui.activity.SubjectTalkActivity;
import com.dortabex.center.ui.video.FragmentListVideo;
import com.dortabex.center.utils.GlideUtils;

/**
 * The view is its own OnClickListener, so the avatar, the card body and the more button share one
 * onClick and are told apart by view id.
 */
public class KeyPositionPostItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView avatarImage;
    private TextView  nicknameText;
    private RoundRelativeLayout normalVideoLayout;
    private RoundRelativeLayout coverImageLayout;
    private TextView displayTimeText;
    private TextView picCountText;
    private ImageView moreImage;
    private ImageView officialImage;
    private ImageView medalImage;
    private ImageView coverImage;
    /**
     * bindData replaces this with a new instance on every call, so getVideoPlayer returns
     * whichever player was made last.
     */
    private FragmentListVideo videoPlayer;
    private ImageView creatorImage;
    /**
     * One builder per view, reused by each initVideoPlayer call, which sets the URL and callbacks
     * again before build.
     */
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoBuilder;
    private OrientationUtils orientationUtils;
    private RelativeLayout nameLayout;
    /**
     * Set only in bindData from the px568 dimension, so getmVideoHeight returns 0 before the first
     * bind.
     */
    private int videoHeight;
    private TextView hotTextView;
    private TextView postNameText;
    private TextView topicTagView;
    private TextView keyTypeText;
    private TextView modelNameText;
    private ImageView clientTypeIcon;
    private TextView sortText;
    private View sortLayout;
    private PrepareListener listener;
    private PostItemEntity postItem;
    private String userId;
    /**
     * bindData reads this: 1 hides the rank layout and any other value shows it, so it must be set
     * before bindData to take effect.
     */
    public int pageType;
    private Activity activity;

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    /**
     * Only this constructor sets activity, which bindData and initVideoPlayer pass to
     * FragmentListVideo, OrientationUtils and startWindowFullscreen. It is assigned after the
     * chained constructor returns, and initViews does not read it.
     */
    public KeyPositionPostItemView(Activity context) {
        this(context,null);
        activity = context;

    }

    public KeyPositionPostItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public KeyPositionPostItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout into this view and caches the child views; only the avatar, the card
     * body (R.id.layout) and the more button are routed to onClick.
     */
    private void initViews() {
        inflate(getContext(), R.layout.key_position_post_itemview, this);
        avatarImage = findViewById(R.id.iv_avatar);
        avatarImage.setOnClickListener(this);
        nicknameText = findViewById(R.id.tv_nickname);
        nameLayout = findViewById(R.id.name_layout);
        normalVideoLayout = findViewById(R.id.normal_post_video_layout);
        coverImageLayout = findViewById(R.id.key_cover_image_layout);
        coverImage = findViewById(R.id.keyCoverImage);
        postNameText = findViewById(R.id.tv_post_name);
        displayTimeText = findViewById(R.id.tv_display_time);
        picCountText = findViewById(R.id.tv_pic_count);
        findViewById(R.id.layout).setOnClickListener(this);
        moreImage = findViewById(R.id.iv_more);
        moreImage.setOnClickListener(this);
        officialImage = findViewById(R.id.iv_official);
        creatorImage = findViewById(R.id.iv_iscreator);
        medalImage = findViewById(R.id.iv_medal);
        // A single builder is created here and reused for every later bind.
        videoBuilder = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();
        hotTextView = findViewById(R.id.hotText);
        topicTagView = findViewById(R.id.topic_tag);
        keyTypeText = findViewById(R.id.key_type_text);
        modelNameText = findViewById(R.id.modelName);
        clientTypeIcon = findViewById(R.id.keyClientType);
        sortText = findViewById(R.id.sort_text);
        sortLayout = findViewById(R.id.sortLayout);
    }

    private boolean homePage = true;

    public void setHomePage(boolean homePage) {
        this.homePage = homePage;
    }

    /**
     * The same view can be bound again when reused: both media layouts are hidden first and then
     * exactly one is shown, and any earlier player is removed before a new one is added.
     */
    public void bindData(final PostItemEntity item, String sourcePage,PrepareListener listener){
        postItem = item;
        formModuleName = sourcePage;
        this.listener = listener;
        normalVideoLayout.setVisibility(GONE);
        coverImageLayout.setVisibility(GONE);
        PostItemEntity.User user = item.getUser();
        // When user is null, the avatar, nickname, time and badge views are left untouched, so
        // they keep their earlier contents.
        if (user != null) {
            String avatar = item.getUser().getPortrait();
            GlideUtils.loadImageTransformed(avatarImage, avatar, R.mipmap.icon_login_def1);
            // A value that starts with "http" (which also covers "https") keeps the first load.
            // Otherwise the image is loaded again with AppUrls.baseUrl in front, e.g. "/u/1.png"
            // becomes baseUrl + "/u/1.png". A null avatar gets only the first load.
            if(avatar!=null && !avatar.startsWith("http") && !avatar.startsWith("https")){
                //注意处理不是http url的问题
                String avatarUrl = AppUrls.baseUrl+avatar;
                GlideUtils.loadImageTransformed(avatarImage, avatarUrl, R.mipmap.icon_login_def1);
            }
            nicknameText.setText(item.getUser().getNickname());
            displayTimeText.setText(item.getLastModifyTime());
            // Only the exact string "1" shows the creator badge; null or any other value hides it.
            if ("1".equals(user.getIsCreator())) {
                creatorImage.setVisibility(View.VISIBLE);
            } else {
                creatorImage.setVisibility(View.GONE);
            }
            // Trophy and medal icons are shown only for a non-empty URL and hidden otherwise, so a
            // rebind clears badges left from an earlier post.
            if(!TextUtils.isEmpty(item.getUser().getTrophyImg())){
                GlideUtils.loadImageWithDrawable(officialImage, item.getUser().getTrophyImg(), null);
                officialImage.setVisibility(View.VISIBLE);
            } else {
                officialImage.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(item.getUser().getMedalIcon())){
                GlideUtils.loadImageWithDrawable(medalImage, item.getUser().getMedalIcon(), null);
                medalImage.setVisibility(View.VISIBLE);
            } else {
                medalImage.setVisibility(View.GONE);
            }
        }
        postNameText.setText(item.getPostName());
        hotTextView.setText(item.getHotTotal());
        // Non-topic posts show the region name as it is; topic posts wrap the topic name, e.g.
        // "Racing" becomes "#Racing#".
        if(!item.isTopic()){
            topicTagView.setText(item.getRegionName());
        } else {
            topicTagView.setText("#" + item.getTopicsName() + "#");
        }
        // A new listener is set on every bind and captures this item, so taps follow the post
        // bound last.
        topicTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!item.isTopic()){//点击的标签是特色专区
                    String regionId = item.getRegionId();
                    CommunitySpecialAreaActivity.start(getContext(), regionId);
                }else{//点击的标签是话题圈
                    SubjectTalkActivity.start(getContext(),item.getTopicsId());
                }
            }
        });
        keyTypeText.setText(item.getKeyType());
        modelNameText.setText(item.getModelName());
        // The int index is turned into text first, because passing an int to setText would be read
        // as a string resource id.
        sortText.setText(String.valueOf(item.getIndex()));
        // "1" shows the Android icon, "2" iOS, and "3" or "4" PC. Any other value clears the
        // background.
        if("1".equals(item.getKeyClientType())){
            clientTypeIcon.setBackground(getResources().getDrawable(R.mipmap.icon_android));
        }else if("2".equals(item.getKeyClientType())){
            clientTypeIcon.setBackground(getResources().getDrawable(R.mipmap.icon_ios));
        }else if("3".equals(item.getKeyClientType()) ||"4".equals(item.getKeyClientType())){
            clientTypeIcon.setBackground(getResources().getDrawable(R.mipmap.icon_pc));
        }else{
            clientTypeIcon.setBackground(null);
        }
        item.getVideoImgSize();
        // Player layout is full width and px568 tall, centred horizontally, with a px22 top
        // margin. It is built before the branch but only used when there is a video.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  getResources().getDimensionPixelSize(R.dimen.px568));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoPlayer = new FragmentListVideo(activity);
        layoutParams.setMargins(0,getResources().getDimensionPixelSize(R.dimen.px22),0,0);
        videoHeight=getResources().getDimensionPixelSize(R.dimen.px568);
        // A null or empty video URL shows the cover image instead, and the default cover drawable
        // is used when the image is missing.
        if (TextUtils.isEmpty(item.getVideo())) {
            coverImageLayout.setVisibility(VISIBLE);
            GlideUtils.loadImageWithResId(coverImage, item.getVideoImg(), R.mipmap.bg_key_post_cover_image_default);
        } else {
            normalVideoLayout.setVisibility(VISIBLE);

            videoPlayer = new FragmentListVideo(activity);
            // The loop walks children from last to first, so removing one doesn't shift the
            // indexes still to visit. It drops the player from an earlier bind, leaving only the
            // new one in the layout.
            for (int i = normalVideoLayout.getChildCount() - 1; i >= 0; i--) {
                if (normalVideoLayout.getChildAt(i) instanceof FragmentListVideo) {
                    normalVideoLayout.removeViewAt(i);
                }
            }
            normalVideoLayout.addView(videoPlayer, layoutParams);
            // The cover image URL is also used as the player's thumbnail.
            initVideoPlayer(item.getVideoImg(),item.getVideo(),false);
        }
        if (pageType==1){
            sortLayout.setVisibility(GONE);
        }else{
            sortLayout.setVisibility(VISIBLE);
        }
        // postUrl, userUrl and userId are saved for onClick, which runs later without access to
        // the item.
        postUrl = item.getPostUrl();
        // Without a user, userUrl and userId are set to null, and avatar clicks use those values.
        if (user!=null){
            userUrl = user.getUserUrl();
            userId  = user.getId();
        }else{
            userUrl = null;
            userId  = null;
        }
    }

    /**
     * Reads postItem, so bindData must have run first; any non-empty video URL counts as a video.
     */
    public boolean hasVideo(){
        return !TextUtils.isEmpty(postItem.getVideo());
    }

    private String userUrl;
    private String postUrl;
    private String formModuleName;

    @Override
    public void onClick(View v) {
        // Only the three views registered in initViews reach this switch.
        switch (v.getId()) {
            // userId may be null when the bound post had no user, and it is passed on as it is.
            case R.id.iv_avatar:
                //个人主页
                PersonalHomepageFirstActivity.start(getContext(),userId,1);
                break;
            case R.id.layout:
                //帖子详情
                CommonWebviewActivity.startWithUrl(getContext(), postUrl);
                break;
            case R.id.iv_more:
                // The share data takes the post URL, name, description, id, collection status and
                // admin flag from the bound item. isSelf becomes true only for "1", and an empty
                // string and the constant 1 fill fixed positions.
                int isAdmin = postItem.getIsAdmin();
                String isSelf = postItem.getIsSelf();
                int isCollection = postItem.getCollectionsStatus();
                SocialShareEntity socialShareEntity = new SocialShareEntity(postUrl,postItem.getPostName(),"",postItem.getDesc(),"1".equals(isSelf),postItem.getPostId(),1,isCollection,isAdmin);

                SocialShareActivity.start(getContext(), socialShareEntity);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 初始化Video
     */
    private void initVideoPlayer(String imgUrl, String videoUrl,boolean autoPlay) {
        // A new OrientationUtils is made for each player and disabled at once; onPrepared below
        // checks that it is non-null.
        orientationUtils = new OrientationUtils(activity, videoPlayer);
        orientationUtils.setEnable(false);
        // Fullscreen opens through the Activity from the constructor, and the button is wired only
        // when the player exposes one.
        if (videoPlayer.getFullscreenButton() != null) {
            videoPlayer.getFullscreenButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoPlayer.startWindowFullscreen(activity, true, true);
                }
            });
        }
        // Any exception during setup is printed and swallowed, so bindData still returns normally.
        try {
            videoBuilder.setIsTouchWiget(false)
                    .setUrl(videoUrl)
                    .setShowFullAnimation(false)
                    .setVideoTitle("")
                    .setCacheWithPlay(false)

                    .setRotateViewAuto(true)
                    .setLockLand(false)
                    .setNeedLockFull(false)
                    .setShowFullAnimation(true)
                    .setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            // orientationUtils is assigned at the top of initVideoPlayer before
                            // build, so this guard fires only if that order changes.
                            if (orientationUtils == null) {
                                throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
                            }
                            // Mute lives on the GSYVideoManager singleton, so it is shared by
                            // every player; each card forces it on when its video is ready.
                            com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(true);
                            videoPlayer.updateVoiceIcon();
                        }

                        @Override
                        public void onClickStartIcon(String url, Object... objects) {
                            // The listener is called on a start-icon tap, not from onPrepared.
                            if (listener!=null) {
                                listener.onVideoPrepared();
                            }
                        }

                        @Override
                        public void onAutoComplete(String url, Object... objects) {
                            super.onAutoComplete(url, objects);
                            // When playback ends, any fullscreen window is left and mute is forced
                            // back on, so the next play starts silent.
                            com.shuyu.gsyvideoplayer.GSYVideoManager.backFromWindowFull(getContext());
                            com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(true);
                            videoPlayer.updateVoiceIcon();
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            // onQuitFullscreen and onEnterFullscreen differ only in the AppState.isVideoFullscreen
                            // value they write. Both then keep the mute state and refresh the voice icon.
                            AppState.isVideoFullscreen = false;
                            if(!com.shuyu.gsyvideoplayer.GSYVideoManager.instance().isNeedMute()){
                                com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(false);
                            }else{
                                com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(true);
                            }
                            videoPlayer.updateVoiceIcon();
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            AppState.isVideoFullscreen = true;
                            if(!com.shuyu.gsyvideoplayer.GSYVideoManager.instance().isNeedMute()){
                                com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(false);
                            }else{
                                com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(true);
                            }
                            videoPlayer.updateVoiceIcon();
                        }
                    }).build(videoPlayer);
            // Right after build, the same setNeedMute(true) call the callbacks make is applied once and the icon
            // is refreshed, so the icon matches from the start.
            com.shuyu.gsyvideoplayer.GSYVideoManager.instance().setNeedMute(true);
            videoPlayer.updateVoiceIcon();
            // The title and back button are hidden for the inline list player.
            videoPlayer.getTitleTextView().setVisibility(View.GONE);
            videoPlayer.getBackButton().setVisibility(View.GONE);
            videoPlayer.setThumbUrl(imgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the player made by the latest bindData, or null before the first bind.
     */
    public FragmentListVideo getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Passed in through bindData and may be null, which onClickStartIcon checks.
     */
    public interface PrepareListener{
        void onVideoPrepared();
    }

    /**
     * Returns the px568 player height once bindData has run, and 0 before.
     */
    public int getmVideoHeight(){
        return  videoHeight;
    }
}
