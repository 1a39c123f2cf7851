/*
 * Row view for a comment message: setData fills the avatar, nickname, cleaned comment text and
 * unread dot from one entity and stores its link, and a tap on the row opens that link in the web
 * page screen.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.MessageCommentEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.utils.GlideUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageCommentItemView extends RelativeLayout implements View.OnClickListener{
    private ImageView avatar;
    private TextView nickName;
    private TextView content;
    private ImageView redDot;
    /**
     * Written by setData and read by onClick; null until setData runs.
     */
    private String jumpUrl;

    public MessageCommentItemView (Context context){
        this(context,null);
    }
    public MessageCommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_comment_item, this);
        avatar = (ImageView) findViewById(R.id.image);
        nickName = (TextView) findViewById(R.id.nickName);
        content = (TextView) findViewById(R.id.content);
        redDot = (ImageView) findViewById(R.id.red_dot);
        findViewById(R.id.layout).setOnClickListener(this);
    }

    public void setData(MessageCommentEntity data){
        GlideUtils.loadImageTransformed(avatar,data.getAvatar(), R.mipmap.photo_user);
        nickName.setText(data.getNickName());
        content.setText(formatContent(data.getContent()));
        jumpUrl = data.getJumpUrl();
        // Status 1 shows the red dot; every other value hides it.
        if(data.getReadStatus() == 1){
            redDot.setVisibility(VISIBLE);
        }else {
            redDot.setVisibility(GONE);
        }
    }



    @Override
    public void onClick(View v) {
        // The listener is registered only on the row layout, so this id check selects that view.
        if(v.getId() == R.id.layout){
            Log.d("MessageCommentItemView",String.valueOf(jumpUrl));
            CommonWebviewActivity.startWithPageType(getContext(),jumpUrl,5);
        }
    }

    /**
     * 过滤表情和关联
     */
    public String formatContent(String content) {
        //移除表情和关联
        Pattern p = Pattern.compile("<img[^>]*src=\"[^\"]+emotion[^\"]+\"[^>]*>|<img src=\"emoji_tag(.*?)>");
        // The pattern matches img tags whose src contains emotion, and img tags starting
        // src="emoji_tag up to the first >; content must not be null, as matcher rejects a null
        // input.
        Matcher m = p.matcher(content);
        //去除
        content = m.replaceAll("[表情]");
        // Example: hi<img src="x/emotion/1.png"> <b>ok</b> becomes hi[表情] ok: the image tag is
        // replaced by the placeholder, then fromHtml drops the remaining tags and trim removes
        // edge whitespace.
        return Html.fromHtml(content).toString().trim();
    }
}
