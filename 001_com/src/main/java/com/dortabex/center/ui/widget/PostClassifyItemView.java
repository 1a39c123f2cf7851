/*
 * Renders one post row in a feed list. bind() takes a PostItemEntity, fills the author header,
 * then picks one of two layouts. Post types 1, 3 and 4 get a title, description, region and tags
 * plus one image, up to three thumbnails or an inline video. Any other type gets a talk block with
 * title, topic tag, key type, client icon and a cover image or video. A fresh player is created on
 * each video bind inside normalVideoLayout or keyVideoLayout and configured through one shared
 * option builder; window attach and detach resume or release the global GSYVideoManager player.
 * setHomePage and setPage should be called before bind, because bind and the click handlers read
 * them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.luck.picture.lib.entity.LocalMedia;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.ui.activity.SocialShareActivity;
import com.dortabex.center.ui.video.FragmentListVideo;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, so the avatar, whole-row layout, comment count and more icon
 * share one switch on view id; the other clickable children get anonymous listeners that are
 * rebuilt on every bind.
 */
public class PostClassifyItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView postNameView;
    private TextView displayTimeView;
    private ImageView moreView;

    /**
     * Item from the latest bind. The anonymous click handlers read this field when clicked, so a
     * reused row acts on the item it currently shows.
     */
    private PostItemEntity postItem;

    private RoundImageView oneImage;
    private TextView commentView;
    private ImageView trophyIcon,creatorIcon,medalIcon;


    private RoundRelativeLayout normalVideoLayout;

    /**
     * Set to true on detach and to false on attach, but only while this row holds a player.
     */
    protected boolean detached;

    /**
     * Player created by the latest video setup; the next setupVideo call removes it from both
     * video containers before a new one is built.
     */
    private FragmentListVideo videoPlayer;
    /**
     * One builder reused by every initVideo call on this row; each call sets the url and callback
     * again before building onto the current player.
     */
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoOptionBuilder;
    /**
     * Recreated on every initVideo with rotation disabled; its listener is released when the row
     * leaves the window.
     */
    private OrientationUtils orientationUtils;


    private RoundImageView moreImage1;
    private RoundImageView moreImage2;
    private RoundImageView moreImage3;

    private ImageView regionIcon;
    private TextView regionNameView;

    /**
     * Opened by the row click and the comment click, and passed to the share screen.
     */
    private String postUrl;
    private String userUrl;
    /**
     * Taken from the bound user and reset to null when the post has no user, so the avatar click
     * can pass null.
     */
    private String userId;
    private String regionName;

    /**
     * Defaults to true. When true, the time is hidden and the name block is centred vertically;
     * the region and topic clicks navigate only when this is true or page is 1, and the two sign
     * tags only when this is true.
     */
    private boolean isHomePage = true;

    private View moreImageLayout;
    private View oneImageLayout;

    private TextView hotView;
    private TextView picCountView;
    private TextView descView;
    private TextView jinghuaView;
    private TextView keyView;
    private LinearLayout regionNameLayout;

    private View line;

    /**
     * Told when the start icon of this row's video is pressed; may be null.
     */
    private OnClassifyChangeListener listener;
    /**
     * Set only by the Activity constructor; the players and OrientationUtils are built with it, so
     * rows made through the XML constructors pass null there.
     */
    private Activity activity;

    /**
     * A value of 1 lets region and topic clicks navigate even when isHomePage is false.
     */
    private int page = 0;
    private View regionLayout;
    private RelativeLayout name_layout;

    /**
     * An empty value means no title highlighting; the two-argument bind passes "".
     */
    private String keyword = "";
    private TextView keyPostNameView;
    private TextView hotText;
    private View subjectTalkLayout;

    private TextView topicTagView;
    private TextView keyTypeView;
    private ImageView keyClientTypeIcon;
    private TextView modelNameView;
    private ImageView keyCoverImage;
    private RoundRelativeLayout keyImageOrVideoLayout;
    private RoundRelativeLayout keyVideoLayout;
    private View bottomLine;

    /**
     * Size of normalVideoLayout as inflated from XML, captured once. setupVideoSize overwrites the
     * container's params, so these are restored when a later video has no known size.
     */
    private int normalVideoWidth;
    private int normalVideoHeight;


    /**
     * Delegates through the attrs-null chain, which inflates the layout; the activity is stored
     * only afterwards, so initViews never sees it.
     */
    public PostClassifyItemView(Activity activity) {
        this(activity,null);
        this.activity=activity;
    }

    public PostClassifyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so views are inflated and cached exactly once per instance.
     */
    public PostClassifyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates post_classify_itemview into this RelativeLayout and caches every child that bind
     * uses; bind never looks views up again, so this must have run first.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.post_classify_itemview, this);
        avatarView = findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);

        nicknameView = findViewById(R.id.tv_nickname);
        name_layout=findViewById(R.id.name_layout);

        normalVideoLayout =  findViewById(R.id.normal_post_video_layout);
        // Read straight from the layout params set by XML, before any bind changes them.
        normalVideoWidth = normalVideoLayout.getLayoutParams().width;
        normalVideoHeight = normalVideoLayout.getLayoutParams().height;


        postNameView = findViewById(R.id.tv_post_name);
        displayTimeView = findViewById(R.id.tv_display_time);
        descView = findViewById(R.id.tv_desc);
        jinghuaView = findViewById(R.id.tv_jinghua);
        keyView= findViewById(R.id.tv_key);
        moreImageLayout = findViewById(R.id.more_image_layout);
        moreImage1 = findViewById(R.id.more_image1);
        moreImage2 = findViewById(R.id.more_image2);
        moreImage3 = findViewById(R.id.more_image3);

        oneImage = findViewById(R.id.one_image);

        hotView = findViewById(R.id.tv_post_hot);
        picCountView = findViewById(R.id.tv_pic_count);

        // The whole row opens the post page; children with their own listeners take their own
        // clicks first.
        findViewById(R.id.layout).setOnClickListener(this);

        oneImageLayout =  findViewById(R.id.one_image_layout);

        line = findViewById(R.id.line);
        regionIcon = findViewById(R.id.region_name_icon);
        regionNameView = findViewById(R.id.tv_region_name);
        regionNameLayout = findViewById(R.id.region_name_layout);
        commentView = findViewById(R.id.tv_comment);
        moreView = findViewById(R.id.iv_more);

        commentView.setOnClickListener(this);
        moreView.setOnClickListener(this);

        trophyIcon = findViewById(R.id.iv_official);
        creatorIcon=findViewById(R.id.iv_iscreator);
        medalIcon = findViewById(R.id.iv_medal);

        // Turns on the video library's debug logging each time a row is built.
        com.shuyu.gsyvideoplayer.utils.Debuger.enable();
        videoOptionBuilder = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();
        
        regionLayout = findViewById(R.id.region_layout);
        subjectTalkLayout = findViewById(R.id.subject_talk_layout);
        keyPostNameView = findViewById(R.id.tv_post_name1);
        hotText = findViewById(R.id.hotText);
        topicTagView = findViewById(R.id.topic_tag);
        keyTypeView = findViewById(R.id.key_type_text);
        keyClientTypeIcon = findViewById(R.id.keyClientType);
        modelNameView = findViewById(R.id.modelName);
        keyCoverImage = findViewById(R.id.keyCoverImage);
        keyImageOrVideoLayout = findViewById(R.id.key_post_image_or_video_layout);
        keyVideoLayout = findViewById(R.id.key_post_video_layout);
        bottomLine = findViewById(R.id.bottomLine);
    }
    public void setHomePage(boolean isHomePage) {
        this.isHomePage = isHomePage;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Same as the three-argument bind with an empty keyword, so titles are not highlighted.
     */
    public void bind(PostItemEntity postItem, OnClassifyChangeListener listener) {
        bind(postItem,listener,"");
    }

    /**
     * Entry point for each recycled row. State is stored first, because every later step and click
     * handler reads the fields. The user header is then bound, hideAll clears every media
     * container, and one branch turns on only what the item needs. Types 1, 3 and 4 take the
     * normal path; every other type takes the talk path.
     */
    public void bind(PostItemEntity postItem, OnClassifyChangeListener listener, String keyword) {
        this.postItem = postItem;
        this.keyword = keyword;
        this.regionName =postItem.getRegionName();
        this.listener = listener;

        // The entity decides whether this row draws its bottom separator.
        if(postItem.isShowBottomLine()){
            bottomLine.setVisibility(VISIBLE);
        }else{
            bottomLine.setVisibility(GONE);
        }

        bindUser();

        List<String> img = postItem.getImg();

        // Needed because rows are reused: without it an image or video block from the previous
        // item would stay visible under the new one.
        hideAll();

        if(postItem.getPostType() == 1 || postItem.getPostType() == 3 || postItem.getPostType() == 4) {
            bindNormalPost();

            // A normal post counts as a video only when both the cover and the video url are
            // non-empty; missing either falls back to images.
            if(TextUtils.isEmpty(postItem.getVideoImg()) || TextUtils.isEmpty(postItem.getVideo())){
                /**
                 * 如果是图，使用图的显示逻辑
                 */
                normalVideoLayout.setVisibility(GONE);
                // A null or empty image list leaves every image block hidden, so the post shows
                // text only.
                if (img != null) {
                    if (img.size() == 1) {
                        bindSingleImage(img);
                    } else if (img.size() > 1) {
                        bindMultiImages(img);
                    }
                }
            } else {
                /**
                 * 如果是视频
                 */
                moreImageLayout.setVisibility(GONE);
                oneImageLayout.setVisibility(GONE);


                setupVideo();
            }

        } else {
            // For these types setupVideo always routes to setupKeyVideo, which shows either a
            // cover or a player. setupVideo also reads getVideoImgSize() first, so that must not
            // be null.
            bindTalkPost();

            setupVideo();
        }

        postUrl = postItem.getPostUrl();

        // On the home page the time is dropped and CENTER_VERTICAL is added to name_layout, so the
        // name sits in the middle of the avatar row instead of above an empty line.
        if (isHomePage) {
            displayTimeView.setVisibility(GONE);

            /**
             * 如果不显示时间，重新设置竖直居中
             */
            RelativeLayout.LayoutParams lp = (LayoutParams) name_layout.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE);
            name_layout.setLayoutParams(lp);
        } else {
            displayTimeView.setVisibility(VISIBLE);
        }

    }

    /**
     * Resets only the media and section containers; title, description and tag visibility are set
     * inside each branch, and picCountView and moreImage3 are set in bindMultiImages.
     */
    private void hideAll() {
        moreImageLayout.setVisibility(GONE);
        oneImageLayout.setVisibility(GONE);
        regionLayout.setVisibility(GONE);
        subjectTalkLayout.setVisibility(GONE);
        normalVideoLayout.setVisibility(GONE);
        keyImageOrVideoLayout.setVisibility(GONE);
        keyVideoLayout.setVisibility(GONE);
        keyCoverImage.setVisibility(GONE);
        keyTypeView.setVisibility(GONE);
    }

    /**
     * Fills the author header from postItem. The time text is set even when the post has no user.
     * For a missing user, every user-derived view and id is reset so nothing leaks from the
     * previous item.
     */
    private void bindUser() {
        PostItemEntity.User user = postItem.getUser();
        displayTimeView.setText(postItem.getLastModifyTime());
        if (user != null) {
            String portrait = postItem.getUser().getPortrait();
            GlideUtils.loadImageTransformed(avatarView, portrait, R.mipmap.icon_login_def1);
            // A portrait that does not start with "http" is treated as relative to AppUrls.baseUrl
            // and loaded again, replacing the first request. For example "/p/a.png" becomes
            // baseUrl + "/p/a.png".
            if(portrait != null && !portrait.startsWith("http") && !portrait.startsWith("https")){
                portrait = AppUrls.baseUrl + portrait;
                GlideUtils.loadImageTransformed(avatarView, portrait, R.mipmap.icon_login_def1);
            }
            nicknameView.setText(postItem.getUser().getNickname());

            // The creator flag is a string; only "1" shows the icon, and null or any other value
            // hides it.
            if("1".equals(user.getIsCreator())){
                creatorIcon.setVisibility(VISIBLE);
            }else{
                creatorIcon.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(postItem.getUser().getTrophyImg())) {
                GlideUtils.loadImageWithDrawable(trophyIcon, postItem.getUser().getTrophyImg(), null);
                trophyIcon.setVisibility(VISIBLE);
            } else {
                trophyIcon.setVisibility(GONE);
            }

            //用户勋章
            if (!TextUtils.isEmpty(postItem.getUser().getMedalIcon())) {
                GlideUtils.loadImageWithDrawable(medalIcon, postItem.getUser().getMedalIcon(), null);
                medalIcon.setVisibility(VISIBLE);
            } else {
                medalIcon.setVisibility(GONE);
            }

            userUrl = user.getUserUrl();
            userId = user.getId();
        } else {
            // Cancels any Glide request still pending for this recycled avatar, so a late image
            // from the previous item cannot replace the default.
            Glide.clear(avatarView);
            avatarView.setImageResource(R.mipmap.icon_login_def1);
            nicknameView.setText("");
            creatorIcon.setVisibility(GONE);
            trophyIcon.setVisibility(GONE);
            medalIcon.setVisibility(GONE);
            userUrl = null;
            userId = null;
        }
    }

    /**
     * Shows the normal-post section: title, description, region row, hot and comment counts, and
     * the sign tags. The media block is handled by bind afterwards.
     */
    private void bindNormalPost() {
        regionLayout.setVisibility(VISIBLE);

        postNameView.setVisibility(VISIBLE);
        descView.setVisibility(VISIBLE);

        // With a keyword, every occurrence in the title is wrapped in a red font tag and rendered
        // as HTML. For example, "abc key" with keyword "key" becomes "abc <font
        // color="#E6002D">key</font>". A title without the keyword shows unhighlighted.
        // getPostName() must not be null when a keyword is set.
        if(!TextUtils.isEmpty(keyword)){
            String postName = postItem.getPostName();
            Spanned spanned = null;
            if(postName.contains(keyword)){
                String replace = postName.replace(keyword,"<font color=\"#E6002D\">" + keyword + "</font>");
                spanned = Html.fromHtml(replace);
            }else {
                spanned = Html.fromHtml(postName);
            }

            postNameView.setText(spanned);
        }else{
            postNameView.setText(postItem.getPostName());
        }

        // The description is parsed as HTML and turned back into a plain string, so tags are
        // stripped and styling dropped. For example "<b>hi</b>" shows as plain "hi". A null
        // description is hidden by the emptiness check below.
        Spanned spd = Html.fromHtml(postItem.getDesc() + "");
        if(TextUtils.isEmpty(postItem.getDesc())){
            descView.setVisibility(GONE);
        }else{
            descView.setVisibility(VISIBLE);
            descView.setText(spd + "");
        }



        /**
         * 显示区域信息
         */
        regionNameLayout.setVisibility(VISIBLE);
        regionIcon.setVisibility(VISIBLE);
        GlideUtils.loadImageWithResId(regionIcon, postItem.getRegionImg(), R.mipmap.icon_region_name);

        // A new listener is set on every bind; it reads postItem, isHomePage and page only when
        // clicked.
        regionNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isHomePage || page == 1){
                    CommunitySpecialAreaActivity.start(getContext(), postItem.getRegionId());
                }
            }
        });

        hotView.setText(postItem.getHotTotal());
        commentView.setText(postItem.getCommentNum());

        // Region id "0" hides the region name row; any other value, including null, shows it.
        if ("0".equals(postItem.getRegionId())) {
            regionNameLayout.setVisibility(GONE);
        } else {
            regionNameLayout.setVisibility(VISIBLE);
        }
        regionNameView.setText(regionName);

        // Both tags start hidden and are turned on by matching entries. Sign type 1 shows
        // jinghuaView, sign type 2 shows keyView, and any other type is ignored. A repeated type
        // just sets the same listener again.
        jinghuaView.setVisibility(GONE);
        keyView.setVisibility(GONE);
        List<PostItemEntity.SignImg> signImg = postItem.getSignImg();
        if(signImg != null){
            for (int i = 0; i < signImg.size(); i++) {
                PostItemEntity.SignImg aSignImg = signImg.get(i);
                if(aSignImg.getSignType() == 1){
                    jinghuaView.setVisibility(VISIBLE);
                    jinghuaView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isHomePage){
                                CommunitySpecialAreaActivity.openWithTab(getContext(), postItem.getRegionId(),1);
                            }
                        }
                    });
                }

                if(aSignImg.getSignType() == 2){
                    keyView.setVisibility(VISIBLE);
                    keyView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isHomePage){
                                CommunitySpecialAreaActivity.openWithTab(getContext(), postItem.getRegionId(),2);
                            }
                        }
                    });
                }
            }
        }
        subjectTalkLayout.setVisibility(GONE);

        line.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the talk section instead of the normal one, hiding the title, description, region row
     * and separator that bindNormalPost turns on. Title highlighting works as in the normal
     * layout, so getPostName() must not be null when a keyword is set.
     */
    private void bindTalkPost() {
        regionLayout.setVisibility(GONE);

        postNameView.setVisibility(GONE);
        descView.setVisibility(GONE);

        line.setVisibility(GONE);

        subjectTalkLayout.setVisibility(VISIBLE);

        if(!TextUtils.isEmpty(keyword)){
            String postName = postItem.getPostName();
            Spanned spanned = null;
            if(postName.contains(keyword)){
                String replace = postName.replace(keyword,"<font color=\"#E6002D\">" + keyword + "</font>");
                spanned = Html.fromHtml(replace);
            }else {
                spanned = Html.fromHtml(postName);
            }
            keyPostNameView.setText(spanned);
        }else{
            keyPostNameView.setText(postItem.getPostName());
        }

        hotText.setText(postItem.getHotTotal());

        // The topic tag shows the region name, and is hidden when the region id is "0".
        topicTagView.setText(postItem.getRegionName());
        if ("0".equals(postItem.getRegionId())) {
            topicTagView.setVisibility(GONE);
        } else {
            topicTagView.setVisibility(VISIBLE);
        }

        topicTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isHomePage || page == 1){
                    CommunitySpecialAreaActivity.start(getContext(), postItem.getRegionId());
                }
            }
        });

        // Visibility and text are set separately; an empty key type hides the view but still sets
        // its text.
        keyTypeView.setVisibility(TextUtils.isEmpty(postItem.getKeyType()) ? GONE : VISIBLE);
        keyTypeView.setText(postItem.getKeyType());
        modelNameView.setText(postItem.getModelName());
        // The client type string picks the icon. "1" shows the Android icon, "2" the iOS icon, and
        // "3" or "4" the PC icon. Anything else clears the background, so a recycled row keeps no
        // old icon.
        if("1".equals(postItem.getKeyClientType())){
            keyClientTypeIcon.setBackground(getResources().getDrawable(R.mipmap.icon_android));
        }else if("2".equals(postItem.getKeyClientType())){
            keyClientTypeIcon.setBackground(getResources().getDrawable(R.mipmap.icon_ios));
        }else if("3".equals(postItem.getKeyClientType()) || "4".equals(postItem.getKeyClientType())){
            keyClientTypeIcon.setBackground(getResources().getDrawable(R.mipmap.icon_pc));
        }else{
            keyClientTypeIcon.setBackground(null);
        }

    }


    /**
     * 发布的是单张图的时候，直接显示原图到oneImage
     */
    private void bindSingleImage(final List<String> imgs) {

        String url = imgs.get(0);


        moreImageLayout.setVisibility(GONE);
        oneImageLayout.setVisibility(VISIBLE);

        loadThumb(oneImage, url, true);

        // Each path becomes a LocalMedia with only its path set, which is what the preview needs.
        final List<LocalMedia> medias = new ArrayList<>();

        for (String img : imgs) {
            LocalMedia media = new LocalMedia();
            media.setPath(img);
            medias.add(media);
        }

        oneImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.luck.picture.lib.PictureSelector.create((Activity) getContext()).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo()).theme(R.style.picture_default_style);
                com.luck.picture.lib.PictureSelector.create((Activity) getContext()).externalPicturePreview(0, medias);
            }
        });

    }

    /**
     * 最多显示三张缩略图，超过三张时显示图片总数
     */
    private void bindMultiImages(final List<String> imgs) {
        moreImageLayout.setVisibility(VISIBLE);
        oneImageLayout.setVisibility(GONE);

        String url = imgs.get(0);

        // The GIF check is by suffix and matches only ".gif" or ".GIF". GIFs go through
        // loadSingleThumb; other images are decoded to a bitmap and square-cropped by fitBitmap.
        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            loadSingleThumb(moreImage1, url);
        } else {
            loadThumb(moreImage1, url, false);
        }

        final List<LocalMedia> medias = new ArrayList<>();

        for (String img : imgs) {
            LocalMedia media = new LocalMedia();
            media.setPath(img);
            medias.add(media);
        }

        // Set after the load starts; fitBitmap may set CENTER_CROP again once the bitmap arrives.
        moreImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        moreImage1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.luck.picture.lib.PictureSelector.create((Activity) getContext()).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo()).theme(R.style.picture_default_style);
                com.luck.picture.lib.PictureSelector.create((Activity) getContext()).externalPicturePreview(0, medias);
            }
        });

        url = imgs.get(1);

        if (url.endsWith(".gif") || url.endsWith(".GIF")) {
            loadSingleThumb(moreImage2, url);
        } else {
            loadThumb(moreImage2, url, false);
        }

        moreImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        moreImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.luck.picture.lib.PictureSelector.create((Activity) getContext()).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo()).theme(R.style.picture_default_style);
                com.luck.picture.lib.PictureSelector.create((Activity) getContext()).externalPicturePreview(1, medias);
            }
        });

        // The third slot is hidden when there are only two images, because a reused row may still
        // show it from an earlier item.
        if (imgs.size() > 2) {
            url = imgs.get(2);

            if (url.endsWith(".gif") || url.endsWith(".GIF")) {
                loadSingleThumb(moreImage3, url);
            } else {
                loadThumb(moreImage3, url, false);
            }

            moreImage3.setVisibility(VISIBLE);
            moreImage3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            moreImage3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.luck.picture.lib.PictureSelector.create((Activity) getContext()).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo()).theme(R.style.picture_default_style);
                    com.luck.picture.lib.PictureSelector.create((Activity) getContext()).externalPicturePreview(2, medias);
                }
            });
        } else {
            moreImage3.setVisibility(GONE);
        }

        // The count label appears only beyond three images. For example, five images give "共5图".
        if (imgs.size() > 3) {
            picCountView.setText("共" + imgs.size() + "图");
            picCountView.setVisibility(VISIBLE);
        } else {
            picCountView.setVisibility(GONE);
        }
    }

    /**
     * Builds a new player for the current item. The old player is first removed from both
     * containers, because a reused row could have put it in either. A width or height of 0 counts
     * as unknown size. Normal types then get their XML container size back and a full-width player
     * of fixed height; other types always go to setupKeyVideo, whatever the size.
     */
    private void setupVideo() {
        if (videoPlayer != null) {
            normalVideoLayout.removeView(videoPlayer);
            keyVideoLayout.removeView(videoPlayer);
        }
        PostItemEntity.VideoImgSize videoImgSize = postItem.getVideoImgSize();
        int width = videoImgSize.getWidth();
        int height = videoImgSize.getHeight();
        if (width == 0 || height == 0) {
            if(postItem.getPostType() == 1 || postItem.getPostType() == 3 || postItem.getPostType() == 4) {
                normalVideoLayout.setVisibility(VISIBLE);
                ViewGroup.LayoutParams videoLayoutParams = normalVideoLayout.getLayoutParams();
                // Restores the inflated size, because an earlier setupVideoSize on this reused row
                // may have resized the container.
                videoLayoutParams.width = normalVideoWidth;
                videoLayoutParams.height = normalVideoHeight;
                normalVideoLayout.setLayoutParams(videoLayoutParams);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.px511));
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px22), 0, 0);
                videoPlayer = new FragmentListVideo(activity);
                normalVideoLayout.addView(videoPlayer, lp);
                initVideo(postItem.getVideoImg(), postItem.getVideo(), true);
            }else {
                setupKeyVideo();
            }
        } else {
            if(postItem.getPostType() == 1 || postItem.getPostType() == 3 || postItem.getPostType() == 4) {
                normalVideoLayout.setVisibility(VISIBLE);
                setupVideoSize(width, height);
            }else {
                setupKeyVideo();
            }
        }
    }

    /**
     * Sizes the player and its container from the video's aspect ratio. Landscape or square uses
     * width px992 and a proportional height. For example 1920x1080 at a width of 1000 gives
     * 1080/1920*1000 = 562. Portrait uses width px658 and a proportional height capped at px876.
     * For example 1080x1920 at width 600 and cap 800 gives 1066, cut to 800.
     */
    private void setupVideoSize(int width, int height) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        videoPlayer = new FragmentListVideo(activity);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px22), 0, 0);
        LogUtils2.logDebug("videoImgSize-log", "width : " + width + "  height : " + height);
        LogUtils2.logDebug("videoImgSize-log", "videoImg : " + postItem.getVideoImg() + " Video : " + postItem.getVideo());
        int viewWidth = ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px992);
        if (width >= height) {
            lp.width = viewWidth;
            lp.height = (int) (height / (float) width * viewWidth);
        } else {
            int w = ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px658);
            int h = ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px876);

            int h1 = (int) (height / (float) width * w);
            lp.width = w;

            lp.height = h1 > h ? h : h1;
        }

        // The container is given the player's computed size, so the rounded frame hugs the video;
        // the cast requires normalVideoLayout to sit inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) normalVideoLayout.getLayoutParams();
        layoutParams.width = lp.width;
        layoutParams.height = lp.height;

        normalVideoLayout.addView(videoPlayer, lp);
        normalVideoLayout.setLayoutParams(layoutParams);
        initVideo(postItem.getVideoImg(), postItem.getVideo(), false);
    }

    /**
     * Shows the media for a talk post. With no video url only the cover image is shown, falling
     * back to a default drawable. Otherwise a full-width player of height px568 goes into
     * keyVideoLayout and uses the rounded thumbnail, because isKey is true.
     */
    private void setupKeyVideo() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.px568));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        if(TextUtils.isEmpty(postItem.getVideo())){
            keyImageOrVideoLayout.setVisibility(VISIBLE);
            keyCoverImage.setVisibility(VISIBLE);
            GlideUtils.loadImageWithResId(keyCoverImage, postItem.getVideoImg(), R.mipmap.bg_key_post_cover_image_default);
        }else {
            keyImageOrVideoLayout.setVisibility(VISIBLE);
            keyVideoLayout.setVisibility(VISIBLE);
            videoPlayer = new FragmentListVideo(activity);
            keyVideoLayout.addView(videoPlayer, lp);
            initVideo(postItem.getVideoImg(), postItem.getVideo(), true);
        }
    }

    /**
     * Handles the four views registered in initViews. The more button builds a share entity from
     * the bound post: "1" in isSelf becomes true, and the collection status and admin flag pass
     * through unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // userId is null when the bound post had no user.
                PersonalHomepageFirstActivity.start(getContext(), userId,1);
                break;
            case R.id.layout:
                CommonWebviewActivity.startWithUrl(getContext(), postUrl);
                break;
            case R.id.tv_comment:
                CommonWebviewActivity.startWithPageType(getContext(), postUrl,1);
                break;
            case R.id.iv_more:
                int isAdmin = postItem.getIsAdmin();
                String isSelf = postItem.getIsSelf();
                int collectionsStatus = postItem.getCollectionsStatus();
                SocialShareEntity socialShareEntity = new SocialShareEntity(postUrl, postItem.getPostName(), "", postItem.getDesc(), "1".equals(isSelf), postItem.getPostId(), 1,collectionsStatus,isAdmin);

                SocialShareActivity.start(getContext(), socialShareEntity);
                break;
            default:
                break;
        }
    }


    /**
     * 加载缩略图
     */
    public static void loadThumb(final RoundImageView glideImageView,final String url, final boolean isSingleImage) {
        if (glideImageView == null) {
            return;
        }

        Glide.with(ZApplication.getAppContext())
                .load(url)
                .asBitmap()
                .skipMemoryCache(true)
                .placeholder(R.mipmap.index_banner_default)
                .error(R.mipmap.index_banner_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                        if (isSingleImage) {
                            fitSingleBitmap(resource, glideImageView, url);
                        } else {
                            fitBitmap(resource, glideImageView);
                        }
                    }
                });
    }


    /**
     * 加载gif缩略图
     */
    public static void loadSingleThumb( RoundImageView glideImageView,String url) {
        if (glideImageView == null) {
            return;
        }

        /**
         * 重新设置ImageView的宽高
         */
        Context context = ZApplication.getAppContext();
        int side = context.getResources().getDimensionPixelSize(R.dimen.px19);
        int middle = context.getResources().getDimensionPixelSize(R.dimen.px44);
        int viewWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Three cells share the row. For example a 1080-pixel screen with side 20 and middle 40
        // gives (1080 - 40 - 80) / 3 = 320.
        int imageSize = (viewWidth - side * 2 - middle * 2) / 3;

        ViewGroup.LayoutParams lp = glideImageView.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;

        glideImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        glideImageView.setLayoutParams(lp);
        GlideUtils.loadRoundedImageWithResIdOptionsPlaceholder(glideImageView,url,10,R.mipmap.index_banner_default,true);

    }


    /**
     * Fits a decoded thumbnail into the same square cell as loadSingleThumb. The image is
     * center-cropped to a square only when both sides exceed the cell; smaller images are shown
     * whole at the cell size.
     */
    private static void fitBitmap(Bitmap resource, ImageView glideImageView) {
        /**
         * 重新设置ImageView的宽高
         */
        Context context = ZApplication.getAppContext();
        int side = context.getResources().getDimensionPixelSize(R.dimen.px19);
        int middle = context.getResources().getDimensionPixelSize(R.dimen.px44);
        int viewWidth = context.getResources().getDisplayMetrics().widthPixels;

        int imageSize = (viewWidth - side * 2 - middle * 2) / 3;

        Bitmap b = resource;
        Drawable d = new BitmapDrawable(ZApplication.getAppContext().getResources(), b);

        int imgWidth = d.getIntrinsicWidth();
        int imgHeight = d.getIntrinsicHeight();

        if (imgWidth > imageSize && imgHeight > imageSize) {
            if (imgWidth >= imgHeight) {
                // Landscape crop: the left offset centres the square. For example 800x600 gives x
                // = 100, which takes a 600x600 square from column 100.
                float x = (imgWidth - imgHeight) / 2.0f;
                b = Bitmap.createBitmap(resource, (int) x, 0, imgHeight, imgHeight);
                glideImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                float y = (imgHeight - imgWidth) / 2.0f;
                b = Bitmap.createBitmap(resource, 0, (int) y, imgWidth, imgWidth);
                glideImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        ViewGroup.LayoutParams lp = glideImageView.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        glideImageView.setLayoutParams(lp);

        glideImageView.setImageBitmap(b);
    }


    /**
     * Sizes the single-image view from the picture's shape. Landscape or square uses width px916
     * and a proportional height, with CENTER_CROP. Portrait uses width px658 and a proportional
     * height; when that height passes px876, a centred band is cut from the bitmap so its ratio
     * matches the capped box.
     */
    private static void fitSingleBitmap(Bitmap resource, ImageView glideImageView, String url) {
        /**
         * 重新设置ImageView的宽高
         */
        Context context = ZApplication.getAppContext();
        int viewWidth = context.getResources().getDimensionPixelSize(R.dimen.px916);
        int w = context.getResources().getDimensionPixelSize(R.dimen.px658);
        int h = context.getResources().getDimensionPixelSize(R.dimen.px876);

        Bitmap b = resource;
        Drawable d = new BitmapDrawable(ZApplication.getAppContext().getResources(), b);

        int imgWidth = d.getIntrinsicWidth();
        int imgHeight = d.getIntrinsicHeight();

        ViewGroup.LayoutParams lp = glideImageView.getLayoutParams();
        int height;

        if (imgWidth >= imgHeight) {
            height = (int) (imgHeight / (float) imgWidth * viewWidth);
            lp.width = viewWidth;
            lp.height = height;
            glideImageView.setLayoutParams(lp);
            glideImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else {
            height = (int) (imgHeight / (float) imgWidth * w);


            Log.d("TAG-XXXX-Log", "handleSingleImageSize: " + height +  " url : " + url);

            Log.d("TAG-XXXX-Log", "handleSingleImageSize: " + height +  " url : " + url);

            // Example with w 500 and h 800 for a 600x1200 image. The height becomes 1200/600*500 =
            // 1000, which is over 800. The band is 600*800/500 = 960 rows tall, starting at y =
            // (1200 - 960)/2 = 120.
            if (height > h) {
                try {
                    float fraction = imgWidth * h / (float) w;
                    float y = (imgHeight - fraction) / 2.0f;
                    b = Bitmap.createBitmap(resource, 0, (int) y, imgWidth, (int) fraction);
                } catch (Exception e) {
                }
                height = h;
            }

            lp.width = w;
            lp.height = height;
            glideImageView.setLayoutParams(lp);
        }

        glideImageView.setImageBitmap(b);
    }

    /**
     * Configures the current videoPlayer, so a setup path must assign it first. Screen rotation is
     * disabled and the fullscreen button goes straight to landscape window fullscreen. The shared
     * builder then applies url and callbacks to the player. isKey picks the rounded thumbnail over
     * the plain positioned one. Any exception is printed and swallowed, so bind carries on.
     */
    private void initVideo(String videoImg, String video, final boolean isKey) {


        orientationUtils = new OrientationUtils(activity, videoPlayer);
        //设置旋转
        orientationUtils.setEnable(false);
        if (videoPlayer.getFullscreenButton() != null) {
            videoPlayer.getFullscreenButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //直接横屏
                    videoPlayer.startWindowFullscreen(activity, true, true);
                }
            });
        }
        try {
            videoOptionBuilder.setIsTouchWiget(false)
                    .setUrl(video).setShowFullAnimation(false).setVideoTitle("")
                    .setCacheWithPlay(false).setRotateViewAuto(true)
                    .setLockLand(false).setNeedLockFull(false).setShowFullAnimation(true)
                    .setVideoAllCallBack(new com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                        @Override

                        public void onPrepared(String url, Object... objects) {
                            super.onPrepared(url, objects);
                            // orientationUtils is assigned at the top of initVideo, before build,
                            // so this guard passes once initVideo has run.
                            if (orientationUtils == null) {
                                throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
                            }

                        }

                        @Override
                        public void onClickStartIcon(String url, Object... objects) {
                            // Lets the owner react when this row's video is started, for example
                            // to change state elsewhere in the list.
                            if (listener != null) {
                                listener.onClassifyChanged();
                            }
                        }

                        @Override
                        public void onQuitFullscreen(String url, Object... objects) {
                            super.onQuitFullscreen(url, objects);
                            // The two overrides below set AppState.isVideoFullscreen to false and true
                            // respectively.
                            AppState.isVideoFullscreen = false;
                        }

                        @Override
                        public void onEnterFullscreen(String url, Object... objects) {
                            super.onEnterFullscreen(url, objects);
                            AppState.isVideoFullscreen = true;
                        }
                    }).
                    build(videoPlayer);
            videoPlayer.getTitleTextView().setVisibility(GONE);
            videoPlayer.getBackButton().setVisibility(GONE);
            if (isKey) {
                videoPlayer.setThumbUrlWithRadius(videoImg, R.mipmap.category_default);
            } else {
                videoPlayer.setThumbUrlAtPosition(videoImg, R.mipmap.category_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only for rows that hold a player; GSYVideoManager.onResume resumes the manager's shared
     * playback.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (videoPlayer != null) {
            detached = false;
            GSYVideoManager.onResume();
        }
    }

    /**
     * Releases playback only when the manager's current player is this row's player, so a row
     * scrolled off screen does not stop a video playing in another row. The orientation listener
     * is released either way.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (videoPlayer != null) {
            detached = true;
            if (GSYVideoManager.instance().getCurrentPlayer() == videoPlayer) {
                GSYVideoManager.releaseAllVideos();
            }
            if (orientationUtils != null) {
                orientationUtils.releaseListener();
            }
        }
    }

    /**
     * Callback supplied to bind; fired when the start icon of a row's video is pressed.
     */
    public interface OnClassifyChangeListener {

        void onClassifyChanged();
    }
}
