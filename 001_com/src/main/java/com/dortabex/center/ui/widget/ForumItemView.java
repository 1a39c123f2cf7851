/*
 * Shows one forum region as a clickable row. setData puts the region name in the title, a labelled
 * post count in the description and the photo through GlideUtils, and it also keeps the url,
 * region id and region name. A tap on item_layout1 passes those three kept values to
 * CommonWebviewActivity.startWithRegion, so setData must run before the row is tapped or they are
 * passed as null.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityForumEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.utils.GlideUtils;

public class ForumItemView extends RelativeLayout implements View.OnClickListener{


    private TextView titleView;
    private TextView descView;
    private ImageView photoView;
    private String url;
    private String regionId;
    private String regionName;

    public ForumItemView(Context context) {
        this(context, null);
    }

    public ForumItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children directly, which lets
        // findViewById below find them here.
        LayoutInflater.from(getContext()).inflate(R.layout.item_forum_view, this);
        findViewById(R.id.item_layout1).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title1);
        descView = (TextView) findViewById(R.id.tv_des1);
        photoView = (ImageView) findViewById(R.id.iv_photo1);
    }

    public void setData(CommunityForumEntity data){
        titleView.setText(data.getRegionName());
        descView.setText("帖子数："+data.getPostNum());
        GlideUtils.loadImageTransformed(photoView,data.getPhoto(),R.mipmap.photo_user);
        url = data.getUrl();
        regionId = data.getRegionId();
        regionName = data.getRegionName();
    }


    @Override
    public void onClick(View v) {
        // Only item_layout1 gets this listener, so no other id reaches this switch.
        switch (v.getId()){
            case R.id.item_layout1:
                CommonWebviewActivity.startWithRegion(getContext(),url,regionId,regionName);
                break;
        }
    }
}
