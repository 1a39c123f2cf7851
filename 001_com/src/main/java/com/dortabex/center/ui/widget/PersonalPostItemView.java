/*
 * Renders one of the user's own posts as a row with creation time, title and up to three media
 * thumbnails. Tapping the row opens the post URL through the web view activity. setData first
 * resets all thumbnails, then shows either a single video cover or the first three post images.
 * Each image thumbnail opens a preview over the full image list at its own index.
 */
package com.dortabex.center.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dortabex.center.R;
import com.dortabex.center.bean.PersonalEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalPostItemView extends RelativeLayout {

    private TextView timeText;
    private TextView postNameText;
    /**
     * Container for the thumbnail strip. It is hidden only when the entity has neither a video
     * cover nor images.
     */
    private View moreImageLayout;
    private RoundImageView image1;
    private RoundImageView image2;
    private RoundImageView image3;
    /**
     * Set on every setData call, including null; the row click reads it at tap time.
     */
    private PersonalEntity entity;
    private ImageView videoIcon;

    public PersonalPostItemView(Context context) {
        this(context,null);
    }

    public PersonalPostItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PersonalPostItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_personal_post,this);
        timeText = (TextView)findViewById(R.id.time);
        postNameText = (TextView)findViewById(R.id.postName);
        moreImageLayout = findViewById(R.id.more_image_layout);
        image1 = (RoundImageView) findViewById(R.id.more_image1);
        image2 = (RoundImageView) findViewById(R.id.more_image2);
        image3 = (RoundImageView) findViewById(R.id.more_image3);
        videoIcon= (ImageView)findViewById(R.id.iconShipin);
        // Unlike the collect rows, there is no status check here: any bound entity opens its post
        // URL.
        findViewById(R.id.item_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity!=null){
                    CommonWebviewActivity.startWithUrl(getContext(),entity.getPostUrl());
                }
            }
        });
    }

    public void setData(PersonalEntity entity){
        // All three thumbnails go INVISIBLE (keeping their space) before binding. A row that
        // earlier showed three images therefore shows only as many as the new entity has, and a
        // null entity still gets this reset.
        image1.setVisibility(INVISIBLE);
        image2.setVisibility(INVISIBLE);
        image3.setVisibility(INVISIBLE);
        this.entity = entity;
        if(entity!=null){
            timeText.setText(entity.getCreateTime());
            postNameText.setText(entity.getPostName());
            final List<String> img = entity.getImg();
            // The video cover is used only when its URL is non-empty and the image list is null or
            // empty. A post with a video cover and two images takes the image branch and shows no
            // play icon.
            if (!TextUtils.isEmpty(entity.getVideoImg())&&(img==null||img.size()<1)){
                moreImageLayout.setVisibility(VISIBLE);
                image1.setVisibility(VISIBLE);
                // setOnClickListener makes a view clickable even with a null listener, so
                // setClickable(false) must follow. That lets a tap on the video cover reach the
                // row's listener and open the post.
                image1.setOnClickListener(null);
                image1.setClickable(false);
                GlideUtils.loadRoundedImageWithResIdOptionsPlaceholder(image1,entity.getVideoImg(),10, R.mipmap.index_banner_default,true);
                videoIcon.setVisibility(View.VISIBLE);
            }else {
                videoIcon.setVisibility(View.GONE);
                if(img!=null && img.size()>0){
                    moreImageLayout.setVisibility(VISIBLE);
                    // The preview list is built from every URL, not just the three shown. With
                    // five images, the strip shows three thumbnails but the preview can page
                    // through all five.
                    final List<LocalMedia> medias = new ArrayList<>();
                    if (img!=null){
                        for (String imageUrl : img) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(imageUrl);
                            medias.add(media);
                        }
                    }
                    if(img.size()>0){
                        image1.setVisibility(VISIBLE);
                        String url = img.get(0);
                        GlideUtils.loadRoundedImageWithResIdOptionsPlaceholder(image1,url,10, R.mipmap.index_banner_default,true);
                        image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getContext() is cast to Activity, so this view must be created
                                // with an Activity context or the tap throws ClassCastException.
                                PictureSelector
                                        .create((Activity) getContext())
                                        .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                        .theme(R.style.picture_default_style);
                                // Index 0 starts the preview at the first image of the full list.
                                PictureSelector.create((Activity) getContext()).externalPicturePreview(0, medias);
                            }
                        });
                    }
                    // The second thumbnail is filled only when at least two URLs exist and
                    // previews from index 1.
                    if(img.size()>1){
                        image2.setVisibility(VISIBLE);
                        String url = img.get(1);
                        GlideUtils.loadRoundedImageWithResIdOptionsPlaceholder(image2,url,10, R.mipmap.index_banner_default,true);
                        image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PictureSelector
                                        .create((Activity) getContext())
                                        .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                        .theme(R.style.picture_default_style);
                                PictureSelector.create((Activity) getContext()).externalPicturePreview(1, medias);
                            }
                        });
                    }
                    // The third slot previews from index 2. URLs beyond the third get no thumbnail
                    // but remain in medias.
                    if(img.size()>2){
                        image3.setVisibility(VISIBLE);
                        String url = img.get(2);
                        GlideUtils.loadRoundedImageWithResIdOptionsPlaceholder(image3,url,10, R.mipmap.index_banner_default,true);
                        image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PictureSelector
                                        .create((Activity) getContext())
                                        .openGallery(com.luck.picture.lib.config.PictureMimeType.ofVideo())
                                        .theme(R.style.picture_default_style);
                                PictureSelector.create((Activity) getContext()).externalPicturePreview(2, medias);
                            }
                        });
                    }
                } else {
                    // No video cover and no images: the whole strip is removed from layout.
                    moreImageLayout.setVisibility(GONE);
                }
            }
        }
    }
}
