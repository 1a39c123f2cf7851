/*
 * Shows one post as a cover image with a title and opens the post's URL in CommonWebviewActivity
 * when the item is tapped; nothing is shown until setData is called.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.KeyPositionSquareBean;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.utils.GlideUtils;

public class KeyPositionSquareSpecialGameItemView extends LinearLayout {

    private ImageView coverImage;
    private TextView titleText;

    private RelativeLayout rootLayout;

    public KeyPositionSquareSpecialGameItemView(Context context) {
        this(context, null);
    }

    public KeyPositionSquareSpecialGameItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyPositionSquareSpecialGameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.key_position_square_special_game_item_view, this);

        coverImage = findViewById(R.id.iv_cover);
        titleText = findViewById(R.id.tv_title);
        rootLayout = findViewById(R.id.root_layout);
    }

    /**
     * bean must be non-null because its getters are called straight away. Each call replaces the
     * click listener, so after rebinding a tap opens only the latest bean's URL.
     */
    public void setData(final KeyPositionSquareBean bean) {
        GlideUtils.loadImageWithResId(coverImage, bean.getVideoImg(), R.mipmap.bg_key_post_cover_image_default);
        titleText.setText(bean.getPostName());
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPostUrl is read from the captured bean at tap time, not at bind time.
                CommonWebviewActivity.startWithUrl(getContext(), bean.getPostUrl());
            }
        });
    }
}
