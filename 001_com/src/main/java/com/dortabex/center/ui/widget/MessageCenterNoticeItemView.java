/*
 * Renders one message-centre notice (author avatar and name, time, optional title and cover, body
 * text) and turns clicks into navigation. setData stores the row and bases every visibility choice
 * on it. onClick reads that stored row, so setData must run before any click. When the row carries
 * jump content, the text is clamped and a detail link is shown. Clicking the body then routes by
 * jump type.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.MessageCenterEntity;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.ui.activity.SubjectTalkActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LinkThirdUtils;

public class MessageCenterNoticeItemView extends RelativeLayout implements View.OnClickListener {
    private ImageView avatar;
    private TextView nickName;
    private ExRoundTopImageView coverImage;
    private TextView timeText;
    private TextView titleText;
    private TextView contentText;
    private TextView toDetailText;
    private ImageView toDetailIcon;
    private View separator;
    /**
     * Row last passed to setData; onClick reads the user id, jump type and jump content from it.
     */
    private MessageCenterEntity.MessageCenterRows data;

    public MessageCenterNoticeItemView(Context context) {
        this(context, null);
    }

    public MessageCenterNoticeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageCenterNoticeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's views directly under this
        // RelativeLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.message_center_notice_item_view, this);
        // The three-argument lookup is used only for iv_avatar and content_layout, the two ids
        // that onClick handles.
        avatar = ViewFinder.findView(this, R.id.iv_avatar, this);
        ViewFinder.findView(this, R.id.content_layout, this);
        nickName = ViewFinder.findView(this, R.id.tv_name);
        coverImage = ViewFinder.findView(this, R.id.iv_cover);
        timeText = ViewFinder.findView(this, R.id.tv_time);
        titleText = ViewFinder.findView(this, R.id.tv_title);
        contentText = ViewFinder.findView(this, R.id.tv_content);
        separator = ViewFinder.findView(this, R.id.separate);
        toDetailText = ViewFinder.findView(this, R.id.tv_to_detail);
        toDetailIcon = ViewFinder.findView(this, R.id.iv_to_detail);
    }

    public void setData(MessageCenterEntity.MessageCenterRows data) {
        this.data = data;
        GlideUtils.loadImageTransformed(avatar, data.getPortrait(), R.mipmap.icon_login_def1);
        nickName.setText(data.getNickName());
        timeText.setText(data.getCreateTime());
        String cover = data.getCoverImage();
        // Each branch sets visibility explicitly, so a later setData call with a row that lacks a
        // title or cover hides what an earlier row showed.
        if (TextUtils.isEmpty(data.getTitle())) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
            titleText.setText(data.getTitle());
        }
        if (TextUtils.isEmpty(cover)) {
            coverImage.setVisibility(GONE);
        } else {
            GlideUtils.loadImageWithResId(coverImage, data.getCoverImage(), R.mipmap.category_default);
            coverImage.setVisibility(VISIBLE);
        }
        contentText.setText(data.getContent());

        // Without jump content the separator and detail link are hidden and title and body may
        // take any number of lines. With jump content the title is cut to one line and the body to
        // two, each ending in an ellipsis; for example, a three-line body shows two lines ending
        // in '…'.
        if (TextUtils.isEmpty(data.getJumpContent())) {
            separator.setVisibility(GONE);
            toDetailText.setVisibility(GONE);
            toDetailIcon.setVisibility(GONE);
            titleText.setMaxLines(Integer.MAX_VALUE);
            contentText.setMaxLines(Integer.MAX_VALUE);

        } else {
            separator.setVisibility(VISIBLE);
            toDetailText.setVisibility(VISIBLE);
            toDetailIcon.setVisibility(VISIBLE);
            titleText.setMaxLines(1);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            contentText.setMaxLines(2);
            contentText.setEllipsize(TextUtils.TruncateAt.END);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_avatar) {
            // The numeric user id is turned into a string with String.valueOf before the personal
            // homepage is opened.
            PersonalHomepageFirstActivity.start(getContext(), String.valueOf(data.getUserId()), 1);
        } else if (v.getId() == R.id.content_layout) {
            // Matches setData hiding the detail link: without jump content a tap on the body does
            // nothing.
            if (TextUtils.isEmpty(data.getJumpContent())) return;

            // Types 1 and 4 share the in-app web view, and type 5 goes through LinkThirdUtils. Any
            // type other than 1 to 5 matches no case and does not navigate.
            switch (data.getJumpType()) {
                case 1:
                case 4:
                    CommonWebviewActivity.startWithUrl(getContext(), data.getJumpContent());
                    break;
                case 2:
                    CommunitySpecialAreaActivity.start(getContext(), data.getJumpContent());
                    break;
                case 3:
                    SubjectTalkActivity.start(getContext(), data.getJumpContent());
                    break;
                case 5:
                    LinkThirdUtils.openWebLink(data.getJumpContent());
                    break;
            }

        }
    }
}
