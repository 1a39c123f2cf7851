/*
 * Shows one community post as a list item: author row, title, description rendered to plain text,
 * heat and comment counts, an optional tag image, and either an inline video player or one to
 * three image thumbnails. bindPost fills the children from a CommunityPostList and stores the
 * post, its URL and the author id in fields that onClick later reads to open the post page, the
 * author's home page, the share screen or the comment view. A video post gets a new
 * FragmentListVideo on each bind, sized from the cover's reported dimensions and configured by
 * initVideo2 through a builder kept for the life of the item. onDetachedFromWindow releases
 * playback only if this item's player is the current one. Images are fetched at original size with
 * Glide, then either fitted to a width band (single image) or center-cropped to a square (grid
 * cell).
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.CommunityPostList;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.CommunityWebviewActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.ui.activity.SocialShareActivity;
import com.dortabex.center.ui.video.FragmentListVideo;
import com.dortabex.center.utils.ImageLoaderUtils;
import com.dortabex.center.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the avatar, the whole-item layout, the share frame and the
 * comment counter, dispatching by view id; the region label and the image thumbnails get their own
 * listeners inside bindPost.
 */
public class CommunityRecommendClassifyItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Assigned only in the one-argument constructor, after initViews has already run; bindPost and
     * initVideo2 hand it to the player, the orientation helper and the fullscreen button.
     */
    private Activity activity;
    private ImageView ivAvatar;
    private TextView tvNickName;
    private TextView tvHandleName;
    private TextView tvPostName;
    private TextView tvDesc;
    private TextView tvHot;
    private TextView tvDisplayTime;
    private View moreImageLayout;
    private RoundImageView moreImage1;
    private RoundImageView moreImage2;
    private RoundImageView moreImage3;
    private RoundImageView oneImage;
    private ImageView ivTagImage;
    private View oneImageLayout;
    private TextView tvRegionIime;
    /**
     * Read when the region label is tapped, not when it is bound, so a change through
     * setRegionNameClickale applies to the next tap.
     */
    private boolean regionNameClickable = true;
    private ImageView ivIsCreator;
    private TextView tvComment;
    /**
     * Captured by bindPost and read by onClick, so every click target depends on a bind having
     * happened first.
     */
    private String postUrl;
    private String userUrl;
    private String userId;
    private CommunityPostList post;
    private FrameLayout flShare;
    private RoundRelativeLayout videoLayout;
    /**
     * Created once in initViews and reused on every bind; each initVideo2 call applies its options
     * to the player that bind just created.
     */
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoOptionBuilder;
    /**
     * Replaced with a fresh instance on each video bind after the old one is removed from
     * videoLayout; a non-null value is what the attach and detach hooks test before touching the
     * video manager.
     */
    private FragmentListVideo videoPlayer;
    private OrientationUtils orientationUtils;
    /**
     * Replaced on every bind and invoked from the player's start-icon callback set up in
     * initVideo2.
     */
    private VideoCompleteListener listener;


    /**
     * Chains to the three-argument constructor, so the layout is inflated and the children are
     * cached before the Activity is stored.
     */
    public CommunityRecommendClassifyItemView(Activity context) {
        this(context, null);
        activity = context;
    }

    /*
     * xml文件中使用
     */
    public CommunityRecommendClassifyItemView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Every constructor ends here, so inflation and the view lookups in initViews happen exactly
     * once per instance.
     */
    public CommunityRecommendClassifyItemView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initViews();
    }


    /**
     * Inflates community_classify_itemview directly into this view and caches its children; the
     * results are used later without null checks, so every id looked up here must exist in that
     * layout.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_classify_itemview, this);

        ivAvatar = findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        tvNickName = findViewById(R.id.tv_nickname);
        tvHandleName = findViewById(R.id.tv_handle_name);
        videoLayout = findViewById(R.id.video_layout);
        flShare = findViewById(R.id.fl_share);
        tvPostName = findViewById(R.id.tv_post_name);
        tvDisplayTime = findViewById(R.id.tv_display_time);
        tvDesc = findViewById(R.id.tv_desc);

        moreImageLayout = findViewById(R.id.more_image_layout);
        moreImage1 = findViewById(R.id.more_image1);
        moreImage2 = findViewById(R.id.more_image2);
        moreImage3 = findViewById(R.id.more_image3);
        oneImage = findViewById(R.id.one_image);
        tvHot = findViewById(R.id.tv_post_hot);
        // A tap on the whole layout opens the post page; the other listeners registered here go to
        // the same switch in onClick.
        findViewById(R.id.layout).setOnClickListener(this);

        ivTagImage = findViewById(R.id.iv_tag_image);
        oneImageLayout = findViewById(R.id.one_image_layout);
        tvRegionIime = findViewById(R.id.tv_region_name);
        tvComment = findViewById(R.id.tv_comment);

        flShare.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        ivIsCreator = findViewById(R.id.iv_iscreator);

        Debuger.enable();
        // Built once so that later binds reuse the same builder rather than allocating a new one.
        videoOptionBuilder = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();
    }

    /**
     * Only stores the flag; the region listener reads it at tap time.
     */
    public void setRegionNameClickale(boolean b) {
        regionNameClickable = b;
    }


    /**
     * Resets the media area before choosing what to show: both image containers are hidden, then
     * one branch shows the video box, the single image or the grid. The video branch needs a
     * non-empty cover URL and a null or empty image list; otherwise the images are used. The
     * region listener and the thumbnail listeners capture this call's post and lists, so a
     * recycled item opens what it currently displays.
     */
    public void bindPost(CommunityPostList post, String regionName, VideoCompleteListener listener) {

        this.post = post;
        this.listener = listener;
        CommunityPostList.User user = post.getUser();
        if (user != null) {
            String avatarUrl = post.getUser().getPortrait();
            ImageLoaderUtils.loadImageFromCache(ivAvatar, avatarUrl, R.mipmap.photo_user);
            // Any avatar path not starting with "http" is treated as relative and prefixed with
            // AppUrls.baseUrl, e.g. "/a.png" becomes baseUrl + "/a.png", and the avatar is loaded
            // again from that full URL.
            if(avatarUrl != null && !avatarUrl.startsWith("http") && !avatarUrl.startsWith("https")){
                avatarUrl = AppUrls.baseUrl + avatarUrl;
                ImageLoaderUtils.loadImageFromCache(ivAvatar, avatarUrl, R.mipmap.photo_user);
            }
            tvNickName.setText(post.getUser().getNickname());
            tvHandleName.setText(post.getUser().getHandleName());
            tvDisplayTime.setText(post.getLastModifyTime());
            // The creator badge appears only for the exact string "1"; null or any other value
            // hides it.
            if ("1".equals(user.getIsCreator())) {
                ivIsCreator.setVisibility(View.VISIBLE);
            } else {
                ivIsCreator.setVisibility(View.GONE);
            }
        }

        tvPostName.setText(post.getPostName());

        // Appending "" makes a null description parse as the text "null", but the check below
        // hides the view in that case, so the parsed value is shown only for a non-empty
        // description.
        Spanned html = Html.fromHtml(post.getDesc() + "");

        if (TextUtils.isEmpty(post.getDesc())) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            // Concatenating with "" keeps the rendered characters and drops the spans, so links
            // and styling from the HTML become plain text.
            tvDesc.setText(html + "");
        }

        List<String> imageList = post.getImg();
        // Hiding both containers first keeps a recycled item from showing the previous post's
        // images when this post has a video or no images.
        moreImageLayout.setVisibility(View.GONE);
        oneImageLayout.setVisibility(View.GONE);
        tvRegionIime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regionNameClickable) {
                    CommunitySpecialAreaActivity.open(getContext(), post.getRegionId());
                }
            }
        });
        // Video is chosen only when there is a cover and no images; a post carrying both shows its
        // images instead.
        if (!TextUtils.isEmpty(post.getVideoImg()) && (imageList == null || imageList.size() < 1)) {
            videoLayout.setVisibility(View.VISIBLE);
            // Removes the player from the previous bind so the box never holds two players.
            if (videoPlayer != null) {
                videoLayout.removeView(videoPlayer);
            }
            // The size object is dereferenced directly, so a video post must carry one; a zero
            // width or height sends it to the fixed-height fallback below.
            CommunityPostList.VideoImgSize videoImgSize = post.getVideoImgSize();
            int width = videoImgSize.getWidth();
            int height = videoImgSize.getHeight();
            if (width != 0 && height != 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                videoPlayer = new FragmentListVideo(activity);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px22), 0, 0);
                LogUtils.log("videoImgSize-log", "width : " + width + "  height : " + height);
                LogUtils.log("videoImgSize-log", "videoImg : " + post.getVideoImg() + " Video : " + post.getVideo());
                // aValue is the width for landscape or square videos, bValue the narrower width
                // for portrait videos, and cValue the height cap for portrait videos.
                int aValue = ZApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.px916);
                int bValue = ZApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.px658);
                int cValue = ZApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.px876);
                int finalWidth = 0;
                int finalHeight = 0;
                // A 1280x720 video keeps its ratio: width aValue, height 720/1280 * aValue =
                // 0.5625 * aValue. A 720x1280 video gets width bValue and height about 1.78 *
                // bValue, which is cut down to cValue when larger, so very tall videos are shown
                // in a box shorter than their own ratio.
                if (width >= height) {
                    finalWidth = aValue;
                    finalHeight = (int) (((float) height / width) * finalWidth);
                } else {
                    finalWidth = bValue;
                    finalHeight = (int) (((float) height / width) * finalWidth);
                    if (finalHeight > cValue) {
                        finalHeight = cValue;
                    }
                }
                // The player and its rounded container receive the same size, so the player fills
                // the box exactly.
                layoutParams.width = finalWidth;
                layoutParams.height = finalHeight;
                // The cast requires videoLayout's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
                lp.width = finalWidth;
                lp.height = finalHeight;
                videoLayout.addView(videoPlayer, layoutParams);
                videoLayout.setLayoutParams(lp);
                initVideo2(post.getVideoImg(), post.getVideo(), false);
            } else {
                // Without a usable size the player spans the full width at the px511 height;
                // videoLayout's own params are not changed in this branch.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.px511));
                videoPlayer = new FragmentListVideo(activity);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px22), 0, 0);
                videoLayout.addView(videoPlayer, layoutParams);
                initVideo2(post.getVideoImg(), post.getVideo(), true);
            }

        } else {
            videoLayout.setVisibility(View.GONE);
            // A null image list leaves both image containers hidden, so the post shows only its
            // text.
            if (imageList != null) {
                // A single image goes through loadImage with true, which sizes the view from the
                // bitmap's own proportions.
                if (imageList.size() == 1) {
                    String url = imageList.get(0);
                    moreImageLayout.setVisibility(View.GONE);
                    oneImageLayout.setVisibility(View.VISIBLE);
                    loadImage(oneImage, url, true);
                    // mediaList is the preview source; each thumbnail passes its own index into
                    // it, so its order must match imageList.
                    List<LocalMedia> mediaList = new ArrayList<>();
                    if (imageList != null) {
                        for (String ll : imageList) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(ll);
                            mediaList.add(localMedia);
                        }
                    }
                    oneImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureSelector.create((Activity) getContext())
                                    .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                    .theme(R.style.picture_default_style);

                            // Opens the picture library's external preview at position 0 of
                            // mediaList.
                            PictureSelector.create((Activity) getContext()).externalPicturePreview(0, mediaList);
                        }
                    });
                } else if (imageList.size() > 1) {
                    // Two or more images use the grid: only the first three are drawn, but
                    // mediaList holds all of them, so the preview can page past the third.
                    moreImageLayout.setVisibility(View.VISIBLE);
                    oneImageLayout.setVisibility(View.GONE);

                    String url = imageList.get(0);
                    // GIF URLs, matched by an all-lowercase or all-uppercase extension, go to the
                    // animated rounded loader, because loadImage decodes with asBitmap and would
                    // show a single frame; a mixed-case extension such as ".Gif" takes the bitmap
                    // path.
                    if (url.endsWith(".gif") || url.endsWith(".GIF")) {
                        ImageLoaderUtils.loadRoundedImageWithAnimation(moreImage1, url, 10, R.mipmap.index_banner_default, true);
                    } else {
                        loadImage(moreImage1, url, false);
                    }
                    List<LocalMedia> mediaList = new ArrayList<>();
                    if (imageList != null) {
                        for (String ll : imageList) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(ll);
                            mediaList.add(localMedia);
                        }
                    }
                    // cropToSquare sets CENTER_CROP again only when it actually crops, so this
                    // line covers the uncropped case as well.
                    moreImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    moreImage1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureSelector.create((Activity) getContext())
                                    .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                    .theme(R.style.picture_default_style);

                            PictureSelector.create((Activity) getContext()).externalPicturePreview(0, mediaList);
                        }
                    });

                    String url2 = imageList.get(1);
                    if (url2.endsWith(".gif") || url2.endsWith(".GIF")) {
                        ImageLoaderUtils.loadRoundedImageWithAnimation(moreImage2, url2, 10, R.mipmap.index_banner_default, true);
                    } else {
                        loadImage(moreImage2, url2, false);
                    }

                    moreImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    moreImage2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureSelector.create((Activity) getContext())
                                    .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                    .theme(R.style.picture_default_style);

                            // Index 1 opens the preview at the second image.
                            PictureSelector.create((Activity) getContext()).externalPicturePreview(1, mediaList);
                        }
                    });
                    // moreImage3 is made visible again here because an earlier two-image post
                    // bound to this item may have hidden it.
                    if (imageList.size() > 2) {
                        String url3 = imageList.get(2);
                        if (url3.endsWith(".gif") || url3.endsWith(".GIF")) {
                            ImageLoaderUtils.loadRoundedImageWithAnimation(moreImage3, url3, 10, R.mipmap.index_banner_default, true);
                        } else {
                            loadImage(moreImage3, url3, false);
                        }

                        moreImage3.setVisibility(View.VISIBLE);
                        moreImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        moreImage3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PictureSelector.create((Activity) getContext())
                                        .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                        .theme(R.style.picture_default_style);

                                // Index 2 opens the preview at the third image.
                                PictureSelector.create((Activity) getContext()).externalPicturePreview(2, mediaList);
                            }
                        });
                    } else {
                        moreImage3.setVisibility(View.GONE);
                    }
                }
            }

        }


        // Counts and URLs below are set the same way whichever media branch ran.
        tvHot.setText(post.getHotTotal());
        tvComment.setText(post.getCommentNum());
        postUrl = post.getPostUrl();
        if (user != null) {
            userUrl = user.getUserUrl();
            userId = user.getId();
        }
        // Only the first sign image is shown; a null or empty list hides the tag view.
        List<CommunityPostList.SignImg> signImgs = post.getSignImg();
        if (signImgs != null && signImgs.size() > 0) {
            ivTagImage.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImageWithResPlaceholder(ivTagImage, signImgs.get(0).getSignImg(), R.mipmap.index_banner_default);
        } else {
            ivTagImage.setVisibility(View.GONE);
        }


        tvRegionIime.setText(regionName);
    }

    @Override
    public void onClick(View v) {
        // Each case uses values stored by bindPost; the share case also reads the title and
        // description text currently shown.
        switch (v.getId()) {
            case R.id.layout:
                // Logs the image sizes and URLs as JSON before navigating; the log does not affect
                // which page opens.
                List<?> imgSize = post.getImgSize();
                List<String> img2 = post.getImg();
                LogUtils.log("xxxx-123-log", new Gson().toJson(imgSize) + "img : " + new Gson().toJson(img2));
                CommunityWebviewActivity.start(getContext(), postUrl);
                break;
            case R.id.iv_avatar:
                PersonalHomepageFirstActivity.start(getContext(), userId, 1);
                break;
            case R.id.fl_share:
                // The shared description is the flattened text that bindPost put into tvDesc, and
                // the title comes from the title view, not from the post object.
                SocialShareActivity.start(getContext(), new SocialShareEntity(postUrl, tvPostName.getText().toString(), "", tvDesc.getText().toString()));
                break;
            case R.id.tv_comment:
                // Opens the same post URL as the whole-item tap, passing 1 to startWithComment.
                CommunityWebviewActivity.startWithComment(getContext(), postUrl, 1);
                break;
        }
    }


    /**
     * Supplied to bindPost; initVideo2's player callback calls it when the start icon is clicked.
     */
    public interface VideoCompleteListener {
        void onVideoComplete();
    }

    /**
     * Reports SIZE_ORIGINAL from getSize instead of the view's measured size, so the sizing
     * helpers receive the image's full dimensions. b picks the post-processing: true fits a single
     * image with handleSingleImageSize, false crops a grid cell with cropToSquare. The request
     * uses the application context, skips the memory cache and caches source and result on disk; a
     * null view returns without loading, and a failed load shows the default banner.
     */
    public static void loadImage(RoundImageView rIv, String imgUrl, boolean b) {
        if (rIv == null) {
            return;
        }
        Glide.with(ZApplication.getInstance()).load(imgUrl).asBitmap().skipMemoryCache(true).placeholder(R.mipmap.index_banner_default)
                .error(R.mipmap.index_banner_default).diskCacheStrategy(DiskCacheStrategy.ALL).into((new com.bumptech.glide.request.target.ViewTarget<RoundImageView, Bitmap>(rIv) {
            @Override
            public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
                cb.onSizeReady(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL);
            }

            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                if(b){
                    handleSingleImageSize(resource, rIv,imgUrl);
                }else{
                    cropToSquare(resource, rIv);
                }

            }
        }));
    }


    /**
     * Uses the same bands as the video box: landscape or square images take maxWidth and keep
     * their ratio; portrait images take minWidth and, when the scaled height passes maxHeight,
     * keep only a vertical middle slice. Example: a 600x1800 image gets height 3 * minWidth; if
     * that exceeds maxHeight, cutHeight = 600 * maxHeight / minWidth rows are kept, starting (1800
     * - cutHeight) / 2 from the top.
     */
    private static void handleSingleImageSize(Bitmap resource, ImageView imageView,String url) {
        int maxWidth = ZApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.px916);
        int minWidth = ZApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.px658);
        int maxHeight = ZApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.px876);
        Drawable drawable = new BitmapDrawable(ZApplication.getInstance().getResources(), resource);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int finalWidth = 0;
        int finalHeight = 0;



        if (width >= height) {
            finalWidth =  maxWidth;
            finalHeight = (int) ((float) height / width * finalWidth);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            finalWidth = minWidth;
            finalHeight= (int) ((float) height / width * finalWidth);
            Log.d("TAG-XXXX-Log", "handleSingleImageSize: " + finalHeight+" url : "+url);

            Log.d("TAG-XXXX-Log", "handleSingleImageSize: " + finalHeight+" url : "+url);
            if (finalHeight > maxHeight) {
                finalHeight = maxHeight;
                // crop the vertical middle of a too tall image
                float cutHeight = width * maxHeight / (float) finalWidth;
                int y = (int) ((height - cutHeight) / 2.0f);
                // If the crop rectangle falls outside the bitmap, the exception is swallowed and
                // the uncropped bitmap is shown in the capped box.
                try {
                    resource = Bitmap.createBitmap(resource, 0, y, width, (int) cutHeight);
                } catch (Exception e) {

                }
            }
        }
        // Writes into the view's existing params, so the view must already have params from its
        // parent layout.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width =  finalWidth;
        layoutParams.height = finalHeight;

        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(resource);

    }


    /**
     * fullWidthCover selects the cover: true gives the full-width cover used by the fixed-height fallback,
     * false gives the plain cover used by the sized box.
     */
    private void initVideo2(String thumImg, String videoUrl, boolean fullWidthCover) {
        // A new orientation helper is tied to each new player; disabling it keeps device rotation
        // from driving the player.
        orientationUtils = new OrientationUtils(activity, videoPlayer);

        orientationUtils.setEnable(false);
        // The fullscreen button may be absent from the player's layout; when present, a tap opens
        // the library's window fullscreen over the stored Activity.
        if (videoPlayer.getFullscreenButton() != null) {
            videoPlayer.getFullscreenButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoPlayer.startWindowFullscreen(activity, true, true);
                }
            });
        }

        try {
            // build(videoPlayer) applies these options to the player created in this bind; touch
            // gestures on the player surface are off and caching while playing is disabled.
            videoOptionBuilder
                    .setIsTouchWiget(false)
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
                            if (orientationUtils == null) {
                                throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
                            }
                        }

                        @Override
                        public void onClickStartIcon(String url, Object... objects) {


                            if (listener != null) {
                                listener.onVideoComplete();
                            }

                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            // Clears the app-wide fullscreen flag that onEnterFullscreen sets, so
                            // the two callbacks keep it in step with the player.
                            AppConfig.videoFullscreen = false;
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            AppConfig.videoFullscreen = true;
                        }
                    })
                    .build(videoPlayer);


            // Title and back button are hidden after build, leaving only the cover and the
            // playback controls inline.
            videoPlayer.getTitleTextView().setVisibility(View.GONE);

            videoPlayer.getBackButton().setVisibility(View.GONE);
            // Chooses the cover loader from the flag described above.
            if (fullWidthCover) {
                videoPlayer.loadCoverFullWidth(thumImg, R.mipmap.category_default);
            } else {
                videoPlayer.loadCover(thumImg, R.mipmap.category_default);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Set by the attach and detach hooks below, and only once a video player exists.
     */
    protected boolean detached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the library's shared player when an item that bound a video is attached again;
        // items that never bound a video skip this.
        if (videoPlayer != null) {
            detached = false;
            GSYVideoManager.onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (videoPlayer != null) {
            detached = true;
            // Only the item that owns the current player releases playback, so detaching a
            // different video item does not stop the one playing.
            if (GSYVideoManager.instance().getCurrentPlayer() == videoPlayer) {
                GSYVideoManager.releaseAllVideos();
            }
            // Releases the orientation helper's listener, since that helper was tied to this
            // item's player in initVideo2.
            if (orientationUtils != null) {
                orientationUtils.releaseListener();
            }
        }
    }


    /**
     * The view is set to px300 by px300 in every case; the bitmap is cut to its centered square
     * only when both sides exceed that length. Example: 800x600 keeps columns 100 to 700, 600x800
     * keeps rows 100 to 700; smaller images are set uncropped and left to the view's scale type.
     */
    private static void cropToSquare(Bitmap resource, ImageView imageView) {
        int defaultLength = ZApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.px300);
        Drawable drawable = new BitmapDrawable(ZApplication.getInstance().getResources(), resource);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > defaultLength && height > defaultLength) {
            if (width >= height) {
                float x = (width - height) / 2.0f;
                resource = Bitmap.createBitmap(resource, (int) x, 0, height, height);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                float y = (height - width) / 2.0f;
                resource = Bitmap.createBitmap(resource, 0, (int) y, width, width);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = defaultLength;
        layoutParams.height = defaultLength;

        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(resource);
    }

}
