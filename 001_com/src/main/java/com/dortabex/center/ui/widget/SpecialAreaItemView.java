/*
 * Shows one featured-area card with a rounded image, the area name and a post count. Tapping the
 * card root opens the area's web page in CommonWebviewActivity. setData must run before any tap,
 * because the click handler uses the URL that setData stores.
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
import com.dortabex.center.bean.SpecialAreaEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.utils.GlideUtils;

/**
 * 特色专区的adapter元素
 */
public class SpecialAreaItemView extends RelativeLayout implements View.OnClickListener {
    public ImageView imageView;
    public TextView regionNameView;
    public TextView postNumView;
    private String regionUrl;

    public SpecialAreaItemView(Context context) {
        this(context, null);
    }

    public SpecialAreaItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialAreaItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.select_special_area_item1, this);
        imageView = findViewById(R.id.image);
        regionNameView = findViewById(R.id.regionName);
        postNumView = findViewById(R.id.postNum);
        // The listener is attached to the root only, so onClick handles that one id.
        findViewById(R.id.root).setOnClickListener(this);
    }

    /**
     * Passes 40 and the app logo to GlideUtils.loadRoundedImage and keeps the area URL for the
     * next tap; calling it again rebinds the card for reuse.
     */
    public void setData(SpecialAreaEntity data) {
        GlideUtils.loadRoundedImage(imageView, data.getPhoto(), 40, R.mipmap.logo_dortabex);
        postNumView.setText("帖子数：" + data.getPostNum());
        regionNameView.setText(data.getRegionName());
        regionUrl = data.getRegionUrl();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.root:
                CommonWebviewActivity.startWithUrl(getContext(), regionUrl);
                break;
        }
    }
}
