/*
 * Shows one comment notification (avatar, nickname, body text with emoticon images reduced to a
 * text marker, unread dot) and opens its jump URL in the community web view on tap. setData caches
 * the URL that the click handler later reads.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.MessageCommentEntity;
import com.dortabex.center.ui.activity.CommunityWebviewActivity;
import com.dortabex.center.utils.ImageLoaderUtils;

/**
 * 消息评论未读自定义view
 */

public class MessageCommentItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView avatar;
    private TextView nickName;
    private TextView content;
    /**
     * Set by setData and null until then; the log line prints that case as the text null.
     */
    private String jumpUrl;
    private ImageView redDot;

    public MessageCommentItemView(Context context) {
        this(context, null);
    }

    public MessageCommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_comment_item, this);

        avatar = findViewById(R.id.image);
        nickName = findViewById(R.id.nickName);
        content = findViewById(R.id.content);
        redDot = findViewById(R.id.red_dot);

        // Only the container with id layout gets this listener, so onClick's single case covers
        // every tap handled here.
        findViewById(R.id.layout).setOnClickListener(this);
    }

    public void setData(MessageCommentEntity entity) {
        ImageLoaderUtils.loadImageFromCache(avatar, entity.getAvatar(), R.mipmap.photo_user);
        nickName.setText(entity.getNickName());
        content.setText(filterEmotions(entity.getContent()));
        jumpUrl = entity.getJumpUrl();

        // Read status 1 shows the red dot; any other value hides it, clearing a dot left by an
        // earlier setData call.
        if (entity.getReadStatus() == 1) {
            redDot.setVisibility(VISIBLE);
        } else {
            redDot.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout:
                Log.d("MessageCommentItemView", String.valueOf(jumpUrl));
                CommunityWebviewActivity.start(getContext(), jumpUrl);
                break;
        }
    }

    public String filterEmotions(String str){
        // The first alternative matches any img tag whose quoted src contains emotion. The second
        // matches a tag beginning with src="emoji_tag up to the next >.
        String temp = "<img[^>]*src=\"[^\"]+emotion[^\"]+\"[^>]*>|<img src=\"emoji_tag(.*?)>";
        // Each match becomes a text marker before HTML parsing, so emoticons survive as text; for
        // example, 'hi <img src="a/emotion/1.png"> ok' becomes 'hi [表情] ok'.
        String s = str.replaceAll(temp, "[表情]");
        // Html.fromHtml drops the remaining tags and decodes entities, and trim removes edge
        // whitespace, so only plain text reaches the TextView.
        Spanned spanned = Html.fromHtml(s);
        return spanned.toString().trim();
    }
}
