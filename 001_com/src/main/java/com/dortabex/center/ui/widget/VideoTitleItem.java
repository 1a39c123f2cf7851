/*
 * Shows a section header for one video tag, with its name, its icon and a divider, plus a more
 * area that opens the tag's page. setData must run before the more area is tapped, because onClick
 * reads the tagBean saved there and parses its id as an int.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.VideoTagBean;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.ActivationNavigator;
import com.dortabex.center.utils.ImageLoader;

public class VideoTitleItem extends LinearLayout implements View.OnClickListener {

    private TextView titleText;
    private ImageView titleImg;
    private RelativeLayout moreLayout;
    private VideoTagBean tagBean;
    private View divider;
    /**
     * This is the divider height from the inflated layout, captured once in initViews so later
     * setData calls can restore it after a px40 override.
     */
    private int lineHeight;

    public VideoTitleItem(Context context) {
        this(context, null);
    }

    public VideoTitleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTitleItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_video_title, this);
        titleText = ViewFinder.findView(this, R.id.video_title_tv);
        titleImg = ViewFinder.findView(this, R.id.video_title_img);
        moreLayout = ViewFinder.findView(this, R.id.video_more, this);
        divider=ViewFinder.findView(this,R.id.view1);
        lineHeight=divider.getLayoutParams().height;
    }

    /**
     * 设置title数据
     * @param tagBean
     */
    public void setData(VideoTagBean tagBean) {
        // A null bean returns without touching the views, so the previous header stays.
        if(tagBean==null)
            return;
        this.tagBean=tagBean;
        titleText.setText(tagBean.getTagName());
        // The tag image is loaded through ImageLoader with R.mipmap.live passed along as the
        // resource.
        ImageLoader.loadImage(titleImg,tagBean.getTagImg(), R.mipmap.live);
        divider.setVisibility(tagBean.isLine()?VISIBLE:GONE);
        // When isLine is false, the divider is made visible again at px40 height. When it is true,
        // the divider takes back lineHeight.
        if(!tagBean.isLine()){
            divider.setVisibility(VISIBLE);
            // A reused item gets its line height back when a later bean has isLine true.
            ViewGroup.LayoutParams params= divider.getLayoutParams();
            params.height=getResources().getDimensionPixelOffset(R.dimen.px40);
            divider.setLayoutParams(params);
        }else{
            ViewGroup.LayoutParams params= divider.getLayoutParams();
            params.height=lineHeight;
            divider.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_more:
                // The tag id must parse as an int, or Integer.parseInt throws
                // NumberFormatException here.
                ActivationNavigator.openTag(getContext(),Integer.parseInt(tagBean.getTagId()),tagBean.getTagName());
                break;
        }
    }
}
