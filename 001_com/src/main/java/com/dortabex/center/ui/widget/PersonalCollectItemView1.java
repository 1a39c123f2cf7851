/*
 * Renders one homepage entity as a collect-style row with an optional thumbnail, play icon and
 * selection checkbox. initViews inflates the shared collect layout once and wires avatar and row
 * taps to the entity stored by the latest setData call. setData picks between a video cover, a
 * first image, or no media, and toggles four views together accordingly. It also maps the select
 * status to checkbox state and a content margin, while the host attaches the checkbox tap handler
 * through setOnSelectImageClickListener.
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
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

public class PersonalCollectItemView1 extends RelativeLayout {

    private TextView timeText;
    private TextView nameText;
    private TextView postNameText;
    private ImageView image;
    private ImageView videoIcon;
    private View cardView;
    /**
     * Last bound entity, read at click time by both listeners. While it is null, taps on the
     * avatar or row do nothing.
     */
    private PersonalHomePageEntity entity;
    private ImageView userPhoto;
    private ImageView selectImage;
    private LinearLayout allLayout;
    private LinearLayout layout;

    public PersonalCollectItemView1(Context context) {
        this(context,null);
    }

    public PersonalCollectItemView1(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PersonalCollectItemView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_personal_collect,this);
        timeText = (TextView)findViewById(R.id.time);
        nameText = (TextView)findViewById(R.id.name);
        postNameText = (TextView)findViewById(R.id.postName);
        image = (ImageView) findViewById(R.id.more_image1);
        // The card container around the thumbnail is shown or hidden together with the image in
        // setData.
        cardView = findViewById(R.id.cardView);
        userPhoto = (ImageView)findViewById(R.id.iv_userPhoto);
        userPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity!=null){
                    PersonalHomepageFirstActivity.start(getContext(),entity.getUserId(),1);
                }
            }
        });
        selectImage = (ImageView)findViewById(R.id.selectImage);
        layout = (LinearLayout) findViewById(R.id.layout);
        findViewById(R.id.item_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity!=null){
                    // A status of 1 opens the post URL. Any other status shows the card-deleted
                    // toast.
                    if (entity.getStatus()==1){
                        CommonWebviewActivity.startWithUrl(getContext(),entity.getPostUrl());
                    }else {
                        ToastUtils.showReplacingToast(getContext().getString(R.string.card_deleted_text));
                    }
                }
            }
        });
        allLayout = (LinearLayout)findViewById(R.id.allLayout);
        videoIcon = (ImageView)findViewById(R.id.iconShipin);
    }

    public void setData(PersonalHomePageEntity entity){
        this.entity = entity;
        if(entity!=null){
            // Restores full opacity on each non-null bind so an earlier alpha on allLayout does
            // not persist.
            allLayout.setAlpha(1);

            // isShow only controls visibility. The time text is still set below even when it is
            // hidden.
            if (entity.isShow())
                timeText.setVisibility(VISIBLE);
            else timeText.setVisibility(GONE);

            timeText.setText(entity.getUpdateTime());
            nameText.setText(entity.getUserName());
            postNameText.setText(entity.getPostName());

            // The card layout is looked up on every bind instead of being cached, and its
            // visibility follows the same branch as the image.
            View cardLayout = findViewById(R.id.cardView_layout);

            GlideUtils.loadImageTransformed(userPhoto,entity.getPortrait(), R.mipmap.icon_login_def1);
            // A video cover wins over the first image. With both URLs set, the video cover loads
            // and the play icon shows; with only a first image, the same image path runs but the
            // play icon is hidden.
            if(!TextUtils.isEmpty(entity.getVideoImg())){
                GlideUtils.loadRoundedImageNoCache(image,entity.getVideoImg(),10, R.mipmap.index_banner_default,false);
                image.setVisibility(VISIBLE);
                cardView.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.VISIBLE);
                cardLayout.setVisibility(View.VISIBLE);
            }else if (!TextUtils.isEmpty(entity.getFirstImage())){
                GlideUtils.loadRoundedImageNoCache(image,entity.getFirstImage(),10, R.mipmap.index_banner_default,false);
                image.setVisibility(VISIBLE);
                cardView.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.GONE);
                cardLayout.setVisibility(View.VISIBLE);
            }else {
                image.setVisibility(GONE);
                cardView.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
                cardLayout.setVisibility(View.GONE);
            }

            // 0 hides the checkbox; 1 and 2 show it unchecked or checked
            int selectStatus = entity.getSelectStatus();
            // The margin and checkbox handling match the other collect row. Statuses other than 0
            // to 2 keep the previous bind's state.
            if(selectStatus==0){
                selectImage.setVisibility(GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                layoutParams.rightMargin = 0;
                layout.setLayoutParams(layoutParams);
            }else if(selectStatus==1){
                selectImage.setVisibility(VISIBLE);
                selectImage.setBackgroundResource(R.mipmap.gou_unselected);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // Status 1 and status 2 both pull the content in with the negative px88 margin;
                // only the checkbox image differs.
                layoutParams.rightMargin = -getResources().getDimensionPixelOffset(R.dimen.px88);
                layout.setLayoutParams(layoutParams);

            }else if(selectStatus==2){
                selectImage.setVisibility(VISIBLE);
                selectImage.setBackgroundResource(R.mipmap.gou);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                layoutParams.rightMargin = -getResources().getDimensionPixelOffset(R.dimen.px88);
                layout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Ignored unless both the checkbox view and the listener are non-null, so null cannot clear an
     * attached listener.
     */
    public void setOnSelectImageClickListener(OnClickListener listener){
        if(selectImage!=null && listener!=null){
            selectImage.setOnClickListener(listener);
        }
    }
}
