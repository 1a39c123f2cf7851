/*
 * A reusable community feed row that shows one recommended post from a CommunityRecommendEntity:
 * author, title, description, a video cover or up to three thumbnails, popularity, a tag image and
 * the region name. setData fills the views and stores the post, author and region links in fields,
 * and onClick later reads those fields to open a web page or the share screen, so clicks only lead
 * somewhere after setData has run. Each setData call first resets the image areas, so one instance
 * can be bound again to another entity. The static loadImage fetches a bitmap with Glide and
 * resizes the target view so its longer side matches a fixed dimension, using a tag token so that
 * a stale result is dropped.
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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.CommunityRecommendEntity;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.ui.activity.CommunityWebviewActivity;
import com.dortabex.center.ui.activity.SocialShareActivity;
import com.dortabex.center.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityRecommendItemView extends RelativeLayout implements View.OnClickListener {
    private ImageView portraitImage;
    private TextView nicknameText;
    private TextView handleNameText;
    private TextView postNameText;
    private TextView descText;
    /**
     * Both links are null until setData runs; setData overwrites them on every call, and onClick
     * passes them on unchanged.
     */
    private String postUrl;
    private String userUrl;

    /**
     * Container for the three thumbnail views; it is shown only when the entity has two or more
     * images.
     */
    private View moreImageLayout;
    private RoundImageView moreImage1;
    private RoundImageView moreImage2;
    private RoundImageView moreImage3;

    /**
     * Shows either the single image or the video cover, and carries the load token under the
     * R.id.one_image tag key that loadImage checks.
     */
    private RoundImageView oneImage;

    private TextView popularityText;
    private ImageView tagImage;
    private TextView displayTimeText;
    private ImageView shareImage;

    private View oneImageLayout;
    /**
     * Stays hidden until a video cover bitmap has actually arrived, because loadImage makes it
     * visible only on success.
     */
    private View videoIcon;
    private String regionName;      //圈子名
    private String regionUrl;       //圈子链接
    private String regionId;        //圈子id
    private TextView regionNameText;

    private View creatorIcon;


    public CommunityRecommendItemView(Context context) {
        this(context, null);
    }

    public CommunityRecommendItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initView runs exactly once whichever constructor
     * the inflater or code uses.
     */
    public CommunityRecommendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates with this view as root, so the children attach directly to it. It registers this
     * view as the click listener for the portrait, the whole row, the share icon and the region
     * name, and onClick tells them apart by id.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_recommend_itemview, this);
        portraitImage = (ImageView) findViewById(R.id.image);
        portraitImage.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.nickname);
        handleNameText = (TextView) findViewById(R.id.handle_name);
        postNameText = (TextView) findViewById(R.id.postName);
        displayTimeText = (TextView) findViewById(R.id.tv_display_time);
        descText = (TextView) findViewById(R.id.desc);

        moreImageLayout = findViewById(R.id.more_image_layout);

        moreImage1 = (RoundImageView) findViewById(R.id.more_image1);
        moreImage2 = (RoundImageView) findViewById(R.id.more_image2);
        moreImage3 = (RoundImageView) findViewById(R.id.more_image3);

        oneImage = (RoundImageView) findViewById(R.id.one_image);

        popularityText = (TextView) findViewById(R.id.popularity);
        View layout = findViewById(R.id.layout);
        layout.setOnClickListener(this);
        tagImage = (ImageView) findViewById(R.id.tag_image);

        shareImage = (ImageView) findViewById(R.id.iv_share);
        shareImage.setOnClickListener(this);

        oneImageLayout = findViewById(R.id.one_image_layout);
        videoIcon = findViewById(R.id.icon_video);
        regionNameText = (TextView) findViewById(R.id.regionName);
        regionNameText.setOnClickListener(this);

        creatorIcon = findViewById(R.id.iscreator);

    }

    /**
     * Assumes initView has already set the view fields and that entity is not null. Author views
     * are filled here only when a user is present, and the else branch further down clears them
     * otherwise.
     */
    public void setData(CommunityRecommendEntity entity) {
        CommunityRecommendEntity.User user = entity.getUser();
        if (user != null) {
            // The raw portrait URL is loaded first. A URL that does not start with "http" is
            // treated as relative and loaded again with the base prefix, so "/p/a.jpg" becomes
            // AppUrls.baseUrl + "/p/a.jpg".
            String url = entity.getUser().getPortrait();
            ImageLoaderUtils.loadImageFromCache(portraitImage, url, R.mipmap.photo_user);
            if (url != null && !url.startsWith("http") && !url.startsWith("https")) {
                url = AppUrls.baseUrl + url;
                ImageLoaderUtils.loadImageFromCache(portraitImage, url, R.mipmap.photo_user);
            }
            nicknameText.setText(entity.getUser().getNickname());
            handleNameText.setText(entity.getUser().getHandleName());
            displayTimeText.setText(entity.getLastModifyTime());
            // Only the value 1 shows the creator badge; any other value hides it.
            if (user.getIsCreator() == 1) {
                creatorIcon.setVisibility(View.VISIBLE);
            } else {
                creatorIcon.setVisibility(View.GONE);
            }
        }
        postNameText.setText(entity.getPostName());

        // Concatenation turns a null description into the text "null". Visibility is therefore
        // decided from the raw getDesc value below, so both null and "" hide the view.
        String desc = "" + entity.getDesc();

        Spanned spanned = Html.fromHtml(desc);

        if (TextUtils.isEmpty(entity.getDesc())) {
            descText.setVisibility(GONE);
        } else {
            descText.setVisibility(VISIBLE);
            // Turning the Spanned into a String keeps the text with its HTML tags removed but
            // drops any styling spans.
            descText.setText("" + spanned);
        }

        final List<String> images = entity.getImg();
        // Both image areas, the video icon and the load token are reset before branching, so a
        // reused view keeps no earlier layout. Clearing the tag also makes any pending loadImage
        // callback for oneImage discard its bitmap.
        moreImageLayout.setVisibility(View.GONE);
        oneImageLayout.setVisibility(View.GONE);
        videoIcon.setVisibility(GONE);
        oneImage.setTag(R.id.one_image, null);
        // The video cover is used only when there is no image at all; when both exist, the images
        // win. Its click listener is removed, so a recycled view does not open an old image
        // preview.
        if (!TextUtils.isEmpty(entity.getVideoImg()) && (images == null || images.size() < 1)) {
            moreImageLayout.setVisibility(View.GONE);
            oneImageLayout.setVisibility(View.VISIBLE);
            loadImage(oneImage, entity.getVideoImg(), 10, R.mipmap.index_banner_default, videoIcon);
            oneImage.setOnClickListener(null);
        } else {
            if (images != null) {
                // With exactly one image it goes into the large single view, and no video icon is
                // passed. With zero images and no video cover, both areas stay hidden.
                if (images.size() == 1) {
                    String firstImage = images.get(0);
                    moreImageLayout.setVisibility(View.GONE);
                    oneImageLayout.setVisibility(View.VISIBLE);
                    loadImage(oneImage, firstImage, 10, R.mipmap.index_banner_default, null);

                    final List<LocalMedia> mediaList = new ArrayList<>();
                    if (images != null) {
                        for (String image : images) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(image);
                            mediaList.add(media);
                        }
                    }
                    // The click casts the context to Activity, so this view must be created with
                    // an Activity context or the tap throws ClassCastException.
                    oneImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PictureSelector.create((Activity) (getContext()))
                                    .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                    .theme(R.style.picture_default_style);
                            PictureSelector.create((Activity) (getContext())).externalPicturePreview(0, mediaList);
                        }
                    });
                } else if (images.size() > 1) {
                    moreImageLayout.setVisibility(View.VISIBLE);
                    oneImageLayout.setVisibility(View.GONE);

                    String firstImage = images.get(0);
                    ImageLoaderUtils.loadRoundedImage(moreImage1, firstImage, 10, R.mipmap.index_banner_default);
                    final List<LocalMedia> mediaList = new ArrayList<>();
                    if (images != null) {
                        for (String image : images) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(image);
                            mediaList.add(media);
                        }
                    }
                    moreImage1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PictureSelector.create((Activity) (getContext()))
                                    .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                    .theme(R.style.picture_default_style);
                            PictureSelector.create((Activity) (getContext())).externalPicturePreview(0, mediaList);
                        }
                    });

                    // Preview index 1 matches this second thumbnail's position in mediaList.
                    String secondImage = images.get(1);
                    ImageLoaderUtils.loadRoundedImage(moreImage2, secondImage, 10, R.mipmap.index_banner_default);
                    moreImage2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PictureSelector.create((Activity) (getContext()))
                                    .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                    .theme(R.style.picture_default_style);
                            PictureSelector.create((Activity) (getContext())).externalPicturePreview(1, mediaList);
                        }
                    });
                    // moreImage3 is made visible again here because an earlier binding with
                    // exactly two images may have hidden it.
                    if (images.size() > 2) {
                        String thirdImage = images.get(2);
                        ImageLoaderUtils.loadRoundedImage(moreImage3, thirdImage, 10, R.mipmap.index_banner_default);
                        moreImage3.setVisibility(View.VISIBLE);
                        moreImage3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PictureSelector.create((Activity) (getContext()))
                                        .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                        .theme(R.style.picture_default_style);
                                PictureSelector.create((Activity) (getContext())).externalPicturePreview(2, mediaList);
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
        // When there is no user, the author views, the badge and userUrl are cleared so a reused
        // row does not show the previous author. The modify time is still shown.
        if (user != null) {
            userUrl = user.getUserUrl();
        } else {
            userUrl = null;
            ImageLoaderUtils.loadImageFromCache(portraitImage, null, R.mipmap.photo_user);
            nicknameText.setText(null);
            handleNameText.setText(null);
            displayTimeText.setText(entity.getLastModifyTime());
            creatorIcon.setVisibility(View.GONE);
        }

        // Only the first sign image is used; a null or empty list hides the tag view.
        List<String> signImg = entity.getSignImg();
        if (signImg != null && signImg.size() > 0) {
            tagImage.setVisibility(VISIBLE);
            ImageLoaderUtils.loadImageWithResPlaceholder(tagImage, signImg.get(0), R.mipmap.index_banner_default);
        } else {
            tagImage.setVisibility(GONE);
        }

        // Stored for the region-name click, which passes all three values to startWithRegion.
        regionName = entity.getRegionName();
        regionUrl = entity.getRegionUrl();
        regionId = entity.getRegionId();
        regionNameText.setText(
                entity.getRegionName()
        );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image:
                CommunityWebviewActivity.start(getContext(), userUrl);
                break;
            case R.id.layout:
                CommunityWebviewActivity.start(getContext(), postUrl);
                break;
            case R.id.iv_share:
                SocialShareActivity.start(getContext(), new SocialShareEntity(postUrl, postNameText.getText().toString(), "", descText.getText().toString()));
                break;
            case R.id.regionName:
                CommunityWebviewActivity.startWithRegion(getContext(), regionUrl, regionId, regionName);
                break;
        }
    }

    /**
     * Loads into a SimpleTarget rather than straight into the view, so the callback can set the
     * view size before showing the bitmap. The memory cache is skipped and all variants are cached
     * on disk. A null view returns at once.
     */
    public static void loadImage(final ImageView imageView, String imageUrl, final int radius, @DrawableRes int errorSrc, final View videoView) {
        if (imageView == null) return;
        // A fresh object for each call works as an identity token. Only the most recent request
        // for this view matches it in the callback, so a result for an older URL on a reused view
        // is ignored.
        final Object loadToken = new Object();
        imageView.setTag(R.id.one_image, loadToken);
        Glide
                .with(ZApplication.getContext())
                .load(imageUrl)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                        if (imageView.getTag(R.id.one_image) != loadToken) return;
                        // The longer side is set to this dimension D and the other side scales
                        // with it. An 800x400 bitmap gives width D and height D*0.5. A 300x600
                        // bitmap gives height D and width D*0.5. A square bitmap takes the width
                        // branch, so both sides become D. The int cast truncates the scaled side.
                        int defaultWidth = ZApplication.getContext().getResources().getDimensionPixelSize(R.dimen.px459);
                        Drawable drawable = new BitmapDrawable(ZApplication.getContext().getResources(), resource);
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        //然后进行比对，等比例缩放
                        Log.d("onResourceReady----", "width: " + width);
                        Log.d("onResourceReady----", "height: " + height);

                        int width1 = 0;
                        int height1 = 0;
                        if (width >= height) {
                            width1 = defaultWidth;
                            float percent = ((float) height) / ((float) width);
                            height1 = (int) (defaultWidth * percent);
                        } else {
                            height1 = defaultWidth;
                            float percent = ((float) width) / ((float) height);
                            width1 = (int) (defaultWidth * percent);
                        }
                        Log.d("onResourceReady----", "width1: " + width1);
                        Log.d("onResourceReady----", "height1: " + height1);
                        // The view's current layout params are changed in place and set again, so
                        // the new size triggers a layout pass.
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = width1;
                        layoutParams.height = height1;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setImageBitmap(resource);
                        // The video icon appears only after a cover has loaded. If the load fails,
                        // it stays hidden as setData left it.
                        if (videoView != null) {
                            videoView.setVisibility(VISIBLE);
                        }

                    }
                });
    }
}
