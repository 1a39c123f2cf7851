/*
 * Renders one collected post as a list row and routes taps to the author's homepage or the post
 * page. Child views are looked up once in initViews, and the click listeners wired there read
 * whatever entity setData stored last, so a rebind redirects them without re-registering. setData
 * fills the author, time, title, avatar and optional first image, and turns the entity's select
 * status into checkbox state plus a margin shift of the content layout. The host supplies the
 * checkbox tap handler separately through setOnSelectImageClickListener.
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
import com.dortabex.center.bean.PersonalCollectEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

public class PersonalCollectItemView extends RelativeLayout {

    private TextView timeText;
    private TextView nameText;
    private TextView postNameText;
    private RoundImageView image;
    /**
     * Last bound entity. It is null until setData runs, so both listeners ignore taps on an
     * unbound row or on one bound with null.
     */
    private PersonalCollectEntity entity;
    private ImageView userPhoto;
    private ImageView selectImage;
    private LinearLayout allLayout;
    private LinearLayout layout;

    public PersonalCollectItemView(Context context) {
        this(context,null);
    }

    public PersonalCollectItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The other two constructors chain here, so the layout is inflated and its children looked up
     * once per instance, before any setData call.
     */
    public PersonalCollectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_personal_collect,this);
        timeText = (TextView)findViewById(R.id.time);
        nameText = (TextView)findViewById(R.id.name);
        postNameText = (TextView)findViewById(R.id.postName);
        image = (RoundImageView)findViewById(R.id.more_image1);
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
                    // Only status 1 opens the post URL. Any other value, for example 0, shows the
                    // card-deleted toast instead of navigating.
                    if (entity.getStatus()==1){
                        CommonWebviewActivity.startWithUrl(getContext(),entity.getPostUrl());
                    }else {
                        ToastUtils.showReplacingToast(getContext().getString(R.string.card_deleted_text));
                    }
                }
            }
        });
        allLayout = (LinearLayout)findViewById(R.id.allLayout);
    }

    public void setData(PersonalCollectEntity entity){
        this.entity = entity;
        if(entity!=null){
            // Alpha is set back to fully opaque on each non-null bind, so any earlier alpha on
            // allLayout does not carry over.
            allLayout.setAlpha(1);

            timeText.setText(entity.getUpdateTime());
            nameText.setText(entity.getUserName());
            postNameText.setText(entity.getPostName());

            GlideUtils.loadImageTransformed(userPhoto,entity.getPortrait(), R.mipmap.icon_login_def1);
            LogUtils2.logDebug("xxxxx-xxxx-xxxx-log",entity.getFirstImage());
            // A null or empty first-image URL hides the image view with GONE, so the row collapses
            // to text only.
            if(!TextUtils.isEmpty(entity.getFirstImage())){
                GlideUtils.loadRoundedImageWithResIdOptionsPlaceholder(image,entity.getFirstImage(),10, R.mipmap.index_banner_default,true);
                image.setVisibility(VISIBLE);
            }else {
                image.setVisibility(GONE);
            }

            // 0 hides the checkbox; 1 and 2 show it unchecked or checked
            int selectStatus = entity.getSelectStatus();
            // A select status outside 0 to 2 matches no branch and leaves the checkbox visibility
            // and margin from the previous bind.
            if(selectStatus==0){
                selectImage.setVisibility(GONE);
                // The cast needs the parent of layout to be a LinearLayout. A zero right margin
                // gives the content its normal width when no checkbox shows.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                layoutParams.rightMargin = 0;
                layout.setLayoutParams(layoutParams);
            }else if(selectStatus==1){
                selectImage.setVisibility(VISIBLE);
                selectImage.setBackgroundResource(R.mipmap.gou_unselected);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                // With the checkbox visible, the right margin becomes the negative px88 dimension,
                // so the content extends that far past its normal right edge. Status 2 applies the
                // same shift and differs only in the checked image.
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
     * Both the view and the listener must be non-null. Passing null leaves any earlier listener
     * attached instead of clearing it.
     */
    public void setOnSelectImageClickListener(OnClickListener listener){
        if(selectImage!=null && listener!=null){
            selectImage.setOnClickListener(listener);
        }
    }
}
