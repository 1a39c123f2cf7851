/*
 * Renders a homepage feed row that is either the user's own post or a reply, with up to three
 * media slots. initViews inflates the post layout once and wires two taps to the entity stored by
 * the latest setData call: the row opens the post URL, and the region name opens that region's
 * area screen. setData resets the media slots, then switches the header between the reply form
 * (description text) and the post form (region, hint, hot count). It then fills the media slots
 * from a video cover or the first three images.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.PersonalHomePageEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.List;

public class PersonalPostItemView1 extends RelativeLayout {

    private TextView timeText;
    private TextView postNameText;
    private View moreImageLayout;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    /**
     * Containers wrapping each thumbnail. Each one is toggled in step with its image, so a hidden
     * image leaves no visible frame.
     */
    private View cardView1;
    private View cardView2;
    private View cardView3;
    private PersonalHomePageEntity entity;
    private ImageView videoIcon;

    /**
     * Region header pieces, shown only for non-reply entries.
     */
    private LinearLayout regionLayout;
    private TextView hintText;
    private TextView regionNameText;
    private TextView hotText;
    private TextView descText;
    private TextView replyTypeText;

    public PersonalPostItemView1(Context context) {
        this(context,null);
    }

    public PersonalPostItemView1(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PersonalPostItemView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_personal_post,this);
        timeText = (TextView)findViewById(R.id.time);
        postNameText = (TextView)findViewById(R.id.postName);
        moreImageLayout = findViewById(R.id.more_image_layout);
        image1 = (ImageView) findViewById(R.id.more_image1);
        cardView1 = findViewById(R.id.cardView1);
        image2 = (ImageView) findViewById(R.id.more_image2);
        cardView2 = findViewById(R.id.cardView2);
        image3 = (ImageView) findViewById(R.id.more_image3);
        cardView3 = findViewById(R.id.cardView3);
        videoIcon= (ImageView)findViewById(R.id.iconShipin);
        findViewById(R.id.item_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity!=null){
                    CommonWebviewActivity.startWithUrl(getContext(),entity.getPostUrl());
                }
            }
        });
        regionNameText =(TextView) findViewById(R.id.tvRegionName);
        // Opens the region area screen for the stored entity's regionId. Taps are ignored while no
        // entity is bound.
        regionNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(entity!=null){
                    CommunitySpecialAreaActivity.start(getContext(),entity.getRegionId());
                }
            }
        });

        hintText = (TextView)findViewById(R.id.tv_hint_x);
        hotText = (TextView)findViewById(R.id.hotTextView);
        descText = (TextView)findViewById(R.id.descTextView);
        regionLayout = (LinearLayout)findViewById(R.id.regionLayout);
        replyTypeText = (TextView)findViewById(R.id.replyTypeTextView);
    }

    public void setData(PersonalHomePageEntity entity){
        // All six media views go INVISIBLE first, so slots that the new entity does not fill keep
        // their space but show nothing from a previous bind.
        image1.setVisibility(INVISIBLE);
        image2.setVisibility(INVISIBLE);
        image3.setVisibility(INVISIBLE);
        cardView1.setVisibility(INVISIBLE);
        cardView2.setVisibility(INVISIBLE);
        cardView3.setVisibility(INVISIBLE);
        this.entity = entity;
        if(entity!=null){
            timeText.setText(entity.getCreateTime());
            postNameText.setText(entity.getPostName());
            final List<String> img = entity.getImg();

            // A reply hides the region header and shows the description. A post does the reverse
            // and fills the region and hot count.
            if(entity.isReply()){
                regionLayout.setVisibility(GONE);
                descText.setVisibility(VISIBLE);
                descText.setText(entity.getDesc());

                // A reply type of 1 uses the same label the post branch sets; any other type uses
                // the other label.
                if(entity.getReplyType()==1){
                    replyTypeText.setText("发布了");
                }else {
                    replyTypeText.setText("回复了");
                }
                LogUtils2.logDebug("setData-XXXXX-log",entity.getContent());
                descText.setText(entity.getDesc());
            }else {
                regionLayout.setVisibility(VISIBLE);
                descText.setVisibility(GONE);

                // An empty or null region name hides both the name and its hint text, so no
                // dangling prefix shows.
                if(!TextUtils.isEmpty(entity.getRegionName())){
                    regionNameText.setText(entity.getRegionName());
                    regionNameText.setVisibility(VISIBLE);
                    hintText.setVisibility(VISIBLE);
                } else {
                    regionNameText.setVisibility(GONE);
                    hintText.setVisibility(GONE);
                }

                hotText.setText(entity.getHotTotal());
                replyTypeText.setText("发布了");
            }

            // A video cover takes precedence over images regardless of the image list. An entry
            // with a video cover and three images shows only the first slot with the play icon.
            if (!TextUtils.isEmpty(entity.getVideoImg())){
                moreImageLayout.setVisibility(VISIBLE);
                // Only slot 1 is shown here; slots 2 and 3 stay INVISIBLE from the reset above.
                image1.setVisibility(VISIBLE);
                cardView1.setVisibility(View.VISIBLE);
                GlideUtils.loadRoundedImageWithResIdOptionsPlaceholder(image1,entity.getVideoImg(),10, R.mipmap.index_banner_default,true);
                videoIcon.setVisibility(View.VISIBLE);
            }else {
                videoIcon.setVisibility(View.GONE);
                if(img!=null && img.size()>0){
                    moreImageLayout.setVisibility(VISIBLE);

                    if(img.size()>0){
                        image1.setVisibility(VISIBLE);
                        cardView1.setVisibility(View.VISIBLE);
                        String url = img.get(0);
                        // Post images load with corner radius 0 through the no-cache loader,
                        // unlike the video cover above, which uses radius 10.
                        GlideUtils.loadRoundedImageNoCache(image1,url,0, R.mipmap.index_banner_default,false);
                        image1.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    }if(img.size()>1){
                        image2.setVisibility(VISIBLE);
                        cardView2.setVisibility(View.VISIBLE);
                        String url = img.get(1);
                        GlideUtils.loadRoundedImageNoCache(image2,url,0, R.mipmap.index_banner_default,false);
                        image2.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    }if(img.size()>2){
                        image3.setVisibility(VISIBLE);
                        cardView3.setVisibility(View.VISIBLE);
                        String url = img.get(2);
                        GlideUtils.loadRoundedImageNoCache(image3,url,0, R.mipmap.index_banner_default,false);
                        image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                } else {
                    // With neither a video cover nor images, the media strip is removed from
                    // layout.
                    moreImageLayout.setVisibility(GONE);
                }
            }
        }
    }
}
