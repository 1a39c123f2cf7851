/*
 * Displays one followed-feed post: author avatar, nickname, identity and creator badge, title,
 * plain-text description, images or a video thumbnail, popularity, a tag image and the region
 * name. setData fills every view from a CommunityFollowEntity and stores the URLs and ids that
 * onClick later uses. Taps open the post or region in a web view and the avatar opens the author's
 * homepage. Image thumbnails open a picture preview of all of the post's images at the tapped
 * index. The static loadScaledImage sizes a single image to its aspect ratio within a fixed
 * maximum dimension.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.CommunityFollowEntity;
import com.dortabex.center.bean.CommunityRecommendEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityFollowItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Views are looked up once in initViews; setData only changes their content and visibility.
     */
    private ImageView avatarImage; //头像
    private TextView nicknameText; //昵称
    private TextView handleNameText;//身份
    private TextView postNameText;//标题
    private TextView descText;//内容文字
    private View moreImageLayout;//多图布局
    private View oneImageLayout;//单图布局
    private RoundImageView moreImage1;//多图1
    private RoundImageView moreImage2;//多图2
    private RoundImageView moreImage3;//多图3
    private RoundImageView oneImage;//单图
    private TextView popularityText;//人气
    /**
     * Post, user and region values stored by setData so onClick can navigate without the entity.
     */
    private String postUrl; //详情地址
    private String userUrl;
    private String userId;
    private ImageView signImage;
    private View creatorIcon;
    private View videoIcon;
    private String regionName;
    private String regionUrl;
    private String regionId;
    private TextView regionNameText;


    public CommunityFollowItemView(Context context) {
        this(context, null);
    }

    public CommunityFollowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityFollowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The root layout, the avatar and the region name are the only click targets registered here;
     * image click listeners are set per bind in setData.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_follow_itemview, this);
        avatarImage = findViewById(R.id.image);
        avatarImage.setOnClickListener(this);
        nicknameText = findViewById(R.id.nickname);
        handleNameText = findViewById(R.id.handle_name);
        postNameText = findViewById(R.id.postName);
        descText = findViewById(R.id.desc);
        moreImageLayout = findViewById(R.id.more_image_layout);
        moreImage1 = findViewById(R.id.more_image1);
        moreImage2 = findViewById(R.id.more_image2);
        moreImage3 = findViewById(R.id.more_image3);
        oneImage = findViewById(R.id.one_image);
        popularityText = findViewById(R.id.popularity);
        findViewById(R.id.layout).setOnClickListener(this);
        signImage =findViewById(R.id.tag_image);
        oneImageLayout =findViewById(R.id.one_image_layout);
        //视频图标
        videoIcon =findViewById(R.id.icon_video);
        creatorIcon =findViewById(R.id.iscreator);

        regionNameText = findViewById(R.id.regionName);
        regionNameText.setOnClickListener(this);
    }


    /**
     * Loads url as a bitmap and resizes imageView so that its longer side equals the px459
     * dimension and the aspect ratio is kept. The bitmap skips Glide's memory cache but uses disk
     * caching for all versions.
     */
    public static  void loadScaledImage(final ImageView imageView, String url, int radius, @DrawableRes
            int rectDrawableId) {
        if (imageView == null) {
            return;
        }
        Glide.with(ZApplication.getAppContext())
                .load(url)
                .asBitmap().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new ViewTarget<ImageView, Bitmap>(imageView){

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Requesting SIZE_ORIGINAL makes Glide decode the full bitmap instead of
                        // fitting it to the view, so the ratio below uses the image's real size.
                        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        int maxWidth = ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px459);
                        Drawable drawable =  new BitmapDrawable(ZApplication.getAppContext().getResources(), resource);
                        int sourceWidth =  drawable.getIntrinsicWidth();
                        int sourceHeight =  drawable.getIntrinsicHeight();
                        Log.d("onResourceReady----", "width: "+sourceWidth);
                        Log.d("onResourceReady----", "height: "+sourceHeight);

                        // For example, an 800×600 bitmap keeps width = max and gets height =
                        // (int)(max × 0.75); a 600×800 bitmap keeps height = max and gets width =
                        // (int)(max × 0.75); a square image gets max × max.
                        int width = maxWidth;
                        int height = maxWidth;
                        if (sourceWidth >= sourceHeight) {
                            float ratio = (float) sourceHeight / sourceWidth;
                            height =(int) (maxWidth * ratio);
                        }else {
                            float ratio = (float) sourceWidth / sourceHeight;
                            width =(int) (maxWidth * ratio);
                        }

                        Log.d("onResourceReady----", "width1: "+width);
                        Log.d("onResourceReady----", "height1: "+height);

                        // The view's existing layout params are reused and resized in place, so
                        // the view must already be in a layout.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = width;
                        params.height = height;
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * entity must not be null. The user block runs only when a user is present; otherwise the
     * author views keep their earlier content.
     */
    public void setData(final CommunityFollowEntity entity) {

        CommunityRecommendEntity.User userEntity = entity.getUser();
        if (userEntity!=null){

            String portraitUrl = entity.getUser().getPortrait();

            // The portrait is loaded as given first; a relative path is then prefixed with
            // AppUrls.baseUrl and loaded again, so "/a.png" becomes baseUrl + "/a.png". A value
            // starting with "https" also starts with "http", so it is never prefixed.
            GlideUtils.loadImageTransformed(avatarImage,portraitUrl, R.mipmap.photo_user);


            if (portraitUrl != null && !(portraitUrl.startsWith("http") || portraitUrl.startsWith("https"))) {
                portraitUrl = AppUrls.baseUrl + portraitUrl;
                GlideUtils.loadImageTransformed(avatarImage,portraitUrl, R.mipmap.photo_user);
            }

            nicknameText.setText(""+entity.getUser().getNickname());

            handleNameText.setText(""+entity.getUser().getHandleName());

            if (userEntity.getIsCreator()==1){
                creatorIcon.setVisibility(VISIBLE);
            }else {
                creatorIcon.setVisibility(GONE);
            }
        }

        postNameText.setText(""+entity.getPostName());

        // The HTML is parsed and then turned back into a String, so the tags are removed and only
        // the plain text is shown, without styling.
        Spanned descSpanned = Html.fromHtml(""+entity.getDesc());
        descText.setText(""+descSpanned);

        List<String> firImgList = entity.getImg();

        // All media views are hidden first, so a bind with no images and no video thumbnail leaves
        // the media area empty.
        moreImageLayout.setVisibility(View.GONE);
        oneImageLayout.setVisibility(View.GONE);
        videoIcon.setVisibility(GONE);

        // The video thumbnail is used only when there are no images; if a post has both, its
        // images win.
        if (!TextUtils.isEmpty(entity.getVideoImg())&&(firImgList == null || firImgList.size() <1)){
            moreImageLayout.setVisibility(View.GONE);
            oneImageLayout.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(VISIBLE);

            loadScaledImage(oneImage,entity.getVideoImg(),10,R.mipmap.index_banner_default);
            // Clearing the listener stops a preview listener from an earlier setData call from
            // staying on the single-image view.
            oneImage.setOnClickListener(null);

        }else {

            if (firImgList != null) {
                // Exactly one image: it is shown at its aspect ratio through loadScaledImage, and
                // tapping it previews the list from index 0.
                if (firImgList.size() > 0 && firImgList.size() < 2) {//单图
                    String url = firImgList.get(0);

                    moreImageLayout.setVisibility(View.GONE);
                    oneImageLayout.setVisibility(View.VISIBLE);

                    loadScaledImage(oneImage,url,10,R.mipmap.index_banner_default);

                    // The preview list holds every image path, in order, as LocalMedia entries for
                    // PictureSelector.
                    final List<LocalMedia> previewList = new ArrayList<>();
                    if (firImgList!=null){

                        for (String previewPath: firImgList) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(previewPath);

                            previewList.add(localMedia);
                        }
                    }

                    oneImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A PictureSelector is created with the video mime type and default
                            // style, and then a second call opens the external preview at the
                            // tapped position.
                            PictureSelector.create((Activity) getContext()).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                    .theme(R.style.picture_default_style);
                            PictureSelector.create((Activity) getContext()).externalPicturePreview(0,previewList);
                        }
                    });
                } else
                if (firImgList.size() > 1) {//多图
                    moreImageLayout.setVisibility(View.VISIBLE);
                    oneImageLayout.setVisibility(View.GONE);

                    String url = firImgList.get(0);
                    GlideUtils.loadRoundedImage(moreImage1,url, 10, R.mipmap.index_banner_default);
                    final List<LocalMedia> previewList = new ArrayList<>();
                    if (firImgList!=null){

                        for (String previewPath: firImgList) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(previewPath);

                            previewList.add(localMedia);
                        }
                    }

                    moreImage1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PictureSelector.create((Activity) getContext()).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                    .theme(R.style.picture_default_style);
                            PictureSelector.create((Activity) getContext()).externalPicturePreview(0,previewList);
                        }
                    });

                    String url2 = firImgList.get(1);
                    GlideUtils.loadRoundedImage(moreImage2,url2, 10, R.mipmap.index_banner_default);
                    moreImage2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            PictureSelector.create((Activity) getContext()).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                    .theme(R.style.picture_default_style);
                            PictureSelector.create((Activity) getContext()).externalPicturePreview(1,previewList);
                        }
                    });

                    // The third thumbnail is shown only when a third image exists; otherwise it is
                    // set GONE so an earlier bind's image does not remain.
                    if (firImgList.size() > 2) {
                        String url3 = firImgList.get(2);
                        GlideUtils.loadRoundedImage(moreImage3,url3, 10, R.mipmap.index_banner_default);
                        moreImage3.setVisibility(View.VISIBLE);
                        moreImage3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                PictureSelector.create((Activity) getContext()).openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                        .theme(R.style.picture_default_style);
                                PictureSelector.create((Activity) getContext()).externalPicturePreview(2,previewList);
                            }
                        });
                    } else {
                        moreImage3.setVisibility(View.GONE);
                    }
                }
            }
        }


        popularityText.setText(entity.getHotTotal());
        postUrl = entity.getPostUrl();
        // userUrl and userId change only when the entity has a user, so a bind without a user
        // keeps the previous values.
        if (userEntity!=null){
            userUrl = userEntity.getUserUrl();
            userId = userEntity.getId();
        }

        List<String> signImgList = entity.getSignImg();

        // Only the first tag image is displayed; a null or empty list hides the tag.
        if (signImgList!=null&&signImgList.size()>0){
            signImage.setVisibility(VISIBLE);

            GlideUtils.loadImageWithResId(signImage,signImgList.get(0),R.mipmap.index_banner_default);
        }else {
            signImage.setVisibility(GONE);
        }

        // Stored for the region-name tap, which passes the region URL, id and name to the web
        // view.
        regionName = entity.getRegionName();
        regionUrl = entity.getRegionUrl();
        regionId = entity.getRegionId();

        regionNameText.setText(""+entity.getRegionName());
    }

    @Override
    public void onClick(View v) {
        // The root layout opens the post URL, the avatar opens the author's homepage with userId
        // and mode 1, and the region name opens the region page.
        switch (v.getId()){
            case R.id.layout:
                CommonWebviewActivity.startWithUrl(getContext(), postUrl);
                break;
            case R.id.image:
                PersonalHomepageFirstActivity.start(getContext(), userId,1);
                break;
            case R.id.regionName:
                CommonWebviewActivity.startWithRegion(getContext(),regionUrl,regionId,regionName);
                break;
            default:
                break;
        }
    }

}
