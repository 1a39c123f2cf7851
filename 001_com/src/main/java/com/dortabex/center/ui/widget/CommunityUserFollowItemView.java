/*
 * Renders one post in the feed of followed users and handles taps on it. bindData stores the post
 * and its page and author links, fills the header, text, badges and counts, and then shows at most
 * one media area: an inline GSY video player, a single thumbnail, or a strip of up to three
 * thumbnails. onClick reads the stored fields to open the post, comment or author web page or the
 * share screen, so bindData must run before any tap. A player is created on each bind inside
 * videoLayout, and the attach and detach hooks resume or release it through the shared
 * GSYVideoManager.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.CommunityUserFollowEntity;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.SocialShareActivity;
import com.dortabex.center.ui.video.FragmentListVideo;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.Logger;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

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
    /**
     * The post last passed to bindData; onClick dereferences it, so a tap before the first bind
     * throws NullPointerException.
     */
    private PostItemEntity postItem;
    private String postUrl;
    /**
     * Author page link; it is null when the bound post has no user, and the avatar tap then passes
     * null on.
     */
    private String userUrl;
    private ImageView officialIcon;
    private ImageView creatorIcon;
    /////////////////////////////////////////////////////////////// ListVideo
    protected boolean detached;
    private OrientationUtils orientationUtils;
    /**
     * Non-null only while the bound post shows a video: bindData clears it, bindVideo sets it, and
     * the attach and detach hooks act only when it is set.
     */
    private FragmentListVideo listVideoFragment;
    /**
     * One builder per row, reused across binds; bindVideo sets all its options again and applies
     * them to each new player.
     */
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoManager;

    /**
     * Set by each bindData call and invoked from the player's start-icon callback.
     */
    private OnVideoCompleteListener videoListener;

    /**
     * Rows of the follow feed are built in code with the fragment's activity, which the video
     * player and its OrientationUtils need.
     */
    public CommunityUserFollowItemView(Context context) {
        // Delegates with no attributes and default style 0, so all three constructors end in
        // initViews.
        this(context, null);
    }

    public CommunityUserFollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityUserFollowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children to this row, so the lookups
        // below find them.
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

        // The row's main area has id layout, and onClick opens the post page for it.
        findViewById(R.id.layout).setOnClickListener(this);
        oneImageLayout = findViewById(R.id.one_image_layout);
        regionNameText = (TextView) findViewById(R.id.tv_region_name);
        commentText = (TextView) findViewById(R.id.tv_comment);
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        moreIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        // The region name gets this listener too, but onClick has no branch for its id, so a tap
        // on it does nothing.
        regionNameText.setOnClickListener(this);
        officialIcon = (ImageView) findViewById(R.id.iv_official);
        creatorIcon = (ImageView) findViewById(R.id.iv_iscreator);

        /////////////////////////////////////////////////////////////////////////////////////////////ListVideo
        Debuger.enable();
        videoManager = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();
    }

    /**
     * Binds one post of a followed user: author, title, text, badges, images or video, heat and
     * comment count. listener hears when this row's video is started, so the list can pause it
     * once the row scrolls away.
     */
    public void bindData(CommunityUserFollowEntity post, OnVideoCompleteListener listener) {
        // Stored first so the click handlers and the start-icon callback act on this post.
        this.postItem = post;
        this.videoListener = listener;
        PostItemEntity.User user = post.getUser();
        if (user != null) {
            // A relative portrait path is loaded again with AppUrls.baseUrl in front.
            String portrait = user.getPortrait();
            GlideUtils.loadImageTransformed(avatarIcon, portrait, R.mipmap.icon_login_def1);
            if (portrait != null && !portrait.startsWith("http")) {
                GlideUtils.loadImageTransformed(avatarIcon, AppUrls.baseUrl + portrait, R.mipmap.icon_login_def1);
            }
            nicknameText.setText(user.getNickname());
            // Only the exact string "1" shows the creator icon; null or any other value hides it.
            creatorIcon.setVisibility("1".equals(user.getIsCreator()) ? VISIBLE : GONE);
            if (!TextUtils.isEmpty(user.getTrophyImg())) {
                GlideUtils.loadImageWithDrawable(officialIcon, user.getTrophyImg(), null);
                officialIcon.setVisibility(VISIBLE);
            } else {
                officialIcon.setVisibility(GONE);
            }
            userUrl = user.getUserUrl();
        } else {
            // Rows are reused, so every author view is reset when the post has no user.
            GlideUtils.loadImageTransformed(avatarIcon, null, R.mipmap.icon_login_def1);
            nicknameText.setText("");
            creatorIcon.setVisibility(GONE);
            officialIcon.setVisibility(GONE);
            userUrl = null;
        }
        displayTimeText.setText(post.getLastModifyTime());
        postNameText.setText(post.getPostName());
        if (TextUtils.isEmpty(post.getDesc())) {
            descText.setVisibility(GONE);
            descText.setText("");
        } else {
            descText.setVisibility(VISIBLE);
            // Html.fromHtml parses the markup and the + "" turns the result into a plain String,
            // so tags are stripped and styling spans are dropped.
            descText.setText(Html.fromHtml(post.getDesc()) + "");
        }
        hotText.setText(post.getHotTotal());
        commentText.setText(post.getCommentNum());
        // Region id "0" means the post has no region.
        regionNameText.setText(post.getRegionName());
        // A null region id is not "0", so the region name stays visible.
        regionNameText.setVisibility("0".equals(post.getRegionId()) ? GONE : VISIBLE);
        postUrl = post.getPostUrl();

        // Sign type 1 shows the jinghua badge and type 2 the key badge.
        jinghuaText.setVisibility(GONE);
        // Both badges are hidden first so a reused row keeps none from its last post; a list
        // holding both types shows both, and other types are ignored.
        keyText.setVisibility(GONE);
        List<PostItemEntity.SignImg> signImgs = post.getSignImg();
        if (signImgs != null) {
            for (PostItemEntity.SignImg signImg : signImgs) {
                if (signImg.getSignType() == 1) {
                    jinghuaText.setVisibility(VISIBLE);
                } else if (signImg.getSignType() == 2) {
                    keyText.setVisibility(VISIBLE);
                }
            }
        }

        moreImageLayout.setVisibility(GONE);
        oneImageLayout.setVisibility(GONE);
        videoLayout.setVisibility(GONE);
        // Removing the views drops the previous post's player, and clearing the field keeps the
        // attach and detach hooks from touching it.
        videoLayout.removeAllViews();
        listVideoFragment = null;
        List<String> images = post.getImg();
        // A post with a cover and a video and no images shows the player; otherwise its images.
        if (!TextUtils.isEmpty(post.getVideoImg()) && !TextUtils.isEmpty(post.getVideo())
                && (images == null || images.isEmpty())) {
            // Example: a cover and a video with one image goes to the single-thumbnail branch, and
            // no video with an empty image list leaves all three media areas hidden.
            bindVideo(post);
        } else if (images != null && images.size() == 1) {
            oneImageLayout.setVisibility(VISIBLE);
            PostClassifyItemView.loadThumb(oneImage, images.get(0), true);
            setPreviewClick(oneImage, images, 0);
        } else if (images != null && images.size() > 1) {
            moreImageLayout.setVisibility(VISIBLE);
            RoundImageView[] thumbs = {moreImage1, moreImage2, moreImage3};
            // Fills the three fixed slots: two images show the first two slots and hide the third,
            // and seven images fill all three.
            for (int i = 0; i < thumbs.length; i++) {
                if (i >= images.size()) {
                    thumbs[i].setVisibility(GONE);
                    continue;
                }
                String url = images.get(i);
                thumbs[i].setVisibility(VISIBLE);
                // Only .gif or .GIF endings take the gif loader; a ".Gif" URL goes to loadThumb.
                if (url.endsWith(".gif") || url.endsWith(".GIF")) {
                    PostClassifyItemView.loadSingleThumb(thumbs[i], url);
                } else {
                    PostClassifyItemView.loadThumb(thumbs[i], url, false);
                }
                thumbs[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each slot opens the preview at its own index over the whole list, so the third
                // slot of a seven-image post opens image three of seven.
                setPreviewClick(thumbs[i], images, i);
            }
            // More than three images: the count is shown on the last thumbnail.
            if (images.size() > 3) {
                // Example: five images give "共5图", while exactly three images hide the count.
                picCountText.setText("共" + images.size() + "图");
                picCountText.setVisibility(VISIBLE);
            } else {
                picCountText.setVisibility(GONE);
            }
        }
    }

    /**
     * A tap on a thumbnail opens the preview of all the post's images at that index.
     */
    private void setPreviewClick(View thumb, List<String> images, final int index) {
        // The list is built at bind time, once per thumbnail, with only the path set on each
        // entry.
        final List<LocalMedia> medias = new ArrayList<>();
        for (String image : images) {
            LocalMedia media = new LocalMedia();
            media.setPath(image);
            medias.add(media);
        }
        thumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's Context is cast to Activity, so a row created with any other Context
                // throws ClassCastException on tap.
                com.luck.picture.lib.PictureSelector.create((Activity) getContext()).externalPicturePreview(index, medias);
            }
        });
    }

    /**
     * Sizes the player from the cover's size like the other post rows: landscape px992 wide,
     * portrait px658 wide and at most px876 high, unknown sizes full width and px511 high.
     */
    private void bindVideo(PostItemEntity post) {
        videoLayout.setVisibility(VISIBLE);
        PostItemEntity.VideoImgSize size = post.getVideoImgSize();
        // A missing size counts as 0 by 0 and takes the default branch below.
        int width = size == null ? 0 : size.getWidth();
        int height = size == null ? 0 : size.getHeight();
        LinearLayout.LayoutParams lp;
        if (width == 0 || height == 0) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.px511));
        } else if (width >= height) {
            int w = getResources().getDimensionPixelSize(R.dimen.px992);
            // Example: if px992 resolves to 992 pixels, a 1920 by 1080 cover gets 1080 / 1920 *
            // 992 = 558 pixels of height.
            lp = new LinearLayout.LayoutParams(w, (int) (height / (float) width * w));
        } else {
            int w = getResources().getDimensionPixelSize(R.dimen.px658);
            int h = (int) (height / (float) width * w);
            // Example: with px658 at 658 pixels, a 1080 by 1920 cover computes 1169 and is cut to
            // the px876 height.
            lp = new LinearLayout.LayoutParams(w, Math.min(h, getResources().getDimensionPixelSize(R.dimen.px876)));
        }
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px22), 0, 0);
        // A fresh player is built on each bind; the previous one was already removed in bindData.
        listVideoFragment = new FragmentListVideo(getContext());
        videoLayout.addView(listVideoFragment, lp);
        // The container takes the player's size, so in the default branch it copies MATCH_PARENT
        // as its width.
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.width = lp.width;
        layoutParams.height = lp.height;
        videoLayout.setLayoutParams(layoutParams);

        // Needs the row's Context to be an Activity, like the preview tap.
        orientationUtils = new OrientationUtils((Activity) getContext(), listVideoFragment);
        // Fullscreen comes only from the fullscreen button, not from turning the phone.
        orientationUtils.setEnable(false);
        if (listVideoFragment.getFullscreenButton() != null) {
            listVideoFragment.getFullscreenButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the player's own fullscreen window from the button tap.
                    listVideoFragment.startWindowFullscreen(getContext(), true, true);
                }
            });
        }
        // Options are applied to the new player by build at the end of the chain; touch gestures
        // in the row are off and the video is not cached while playing.
        videoManager.setIsTouchWiget(false)
                .setUrl(post.getVideo())
                .setVideoTitle("")
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(false)
                .setNeedLockFull(false)
                .setShowFullAnimation(true)
                .setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                    @Override
                    public void onClickStartIcon(String url, Object... objects) {
                        if (videoListener != null) {
                            videoListener.onComplete();
                        }
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // Keeps the app-wide AppConfig.videoFullscreen flag in step with the
                        // fullscreen window, cleared on exit here and set on entry below.
                        AppConfig.videoFullscreen = false;
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        AppConfig.videoFullscreen = true;
                    }
                })
                .build(listVideoFragment);
        // The inline row hides the player's title and back button and shows the cover, with
        // category_default as placeholder.
        listVideoFragment.getTitleTextView().setVisibility(View.GONE);
        listVideoFragment.getBackButton().setVisibility(View.GONE);
        listVideoFragment.loadCover(post.getVideoImg(), R.mipmap.category_default);
    }

    /**
     * Told when the user starts this row's video.
     */
    public interface OnVideoCompleteListener {
        void onComplete();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the avatar opens the author page, the more icon the share screen,
        // the row the post page, and the comment count the post page with page type 1.
        int id = v.getId();
        if (id != R.id.iv_avatar) {
            if (id == R.id.iv_more) {
                String isSelf = postItem.getIsSelf();
                int collectionsStatus = postItem.getCollectionsStatus();
                // Title and description come from the bound TextViews, so the share text is the
                // plain text bindData set; isSelf "1" marks the user's own post, and this row
                // passes 2 where the subject talk row passes 1.
                SocialShareEntity socialShareEntity = new SocialShareEntity(postUrl, postNameText.getText().toString(), "",
                        descText.getText().toString(), "1".equals(isSelf) ? true : false, postItem.getPostId(), 2, collectionsStatus);
                SocialShareActivity.start(getContext(), socialShareEntity);
            } else if (id == R.id.layout) {
                List<String> smallImg = postItem.getImg();
                Logger.log("XXX-111-LOg", new Gson().toJson(smallImg));
                CommonWebviewActivity.startWithUrl(getContext(), postUrl);
            } else if (id == R.id.tv_comment) {
                CommonWebviewActivity.startWithPageType(getContext(), postUrl, 1);
            }
        } else {
            CommonWebviewActivity.startWithUrl(getContext(), userUrl);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a row holding a player touches the shared manager when it comes back on screen.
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
            // Releases only when this row's player is the current one, so detaching a row that is
            // not playing leaves another row's video running.
            if (GSYVideoManager.instance().getCurrentPlayer() == listVideoFragment) {
                GSYVideoManager.releaseAllVideos();
            }
            // Stops orientation listening for this row's player.
            if (orientationUtils != null)
                orientationUtils.releaseListener();
        }

    }

}
