/*
 * Shows one game of a topic: its name, a rounded icon, and a DownLoadItemView6 built from the
 * game's info list and appended to contentLayout.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.TopicItem;
import com.dortabex.center.utils.GlideUtils;

public class CommentGameItem extends RelativeLayout {
    private ImageView iconView;
    private TextView gameNameView;
    private LinearLayout contentLayout;

    public CommentGameItem(Context context) {
        this(context, null);
    }

    public CommentGameItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentGameItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_game_item, this);
        iconView = findViewById(R.id.iv_icon);
        gameNameView = findViewById(R.id.tv_gameName);
        contentLayout = findViewById(R.id.content_layout);
    }

    public void setData(TopicItem.TopicGame topicGame) {
        gameNameView.setText(topicGame.getGameName());
        // Icon corners use the px20 dimension as radius, and logo_dortabex is the placeholder
        // image.
        GlideUtils.loadRoundedImage(iconView, topicGame.getIcon(), getContext().getResources().getDimensionPixelSize(R.dimen.px20), R.mipmap.logo_dortabex);
        // A new item view is created on each call and added after any existing children, so
        // calling setData twice leaves two download rows.
        DownLoadItemView6 itemView6 = new DownLoadItemView6(getContext(), true);
        itemView6.bindGameInfo(topicGame.getGameInfoList(), "default", topicGame.getGameInfoList().isShowBottomLine(), false);
        contentLayout.addView(itemView6);
    }
}
