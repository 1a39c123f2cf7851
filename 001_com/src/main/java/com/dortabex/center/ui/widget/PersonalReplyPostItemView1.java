/*
 * A list item view that inflates a reply-post layout into itself and fills its text views from a
 * PersonalHomePageEntity. Every constructor chains to the three-argument one, which looks up the
 * child views once, so setData only needs to be called after construction and can be called again
 * to refill the same view.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.PersonalHomePageEntity;

/**
 * 回帖列表中的条目View
 *
 */

public class PersonalReplyPostItemView1 extends RelativeLayout {

    private TextView timeView;
    private TextView contentView;
    private TextView replyContentView;
    private TextView replyTypeView;

    public PersonalReplyPostItemView1(Context context) {
        this(context, null);
    }

    public PersonalReplyPostItemView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalReplyPostItemView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // The layout is attached with this view as its root, so its children become children of
        // this view and the lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_personal_reply_post, this);

        timeView = findViewById(R.id.time);
        contentView = findViewById(R.id.content);
        replyContentView = findViewById(R.id.replyContent);

        replyTypeView = findViewById(R.id.replyType);
    }

    public void setData(PersonalHomePageEntity entity) {
        // A null entity leaves whatever text was shown before.
        if (entity != null) {
            String content = entity.getContent();
            String replyContent = entity.getReplyContent();

            timeView.setText(entity.getCreateTime());

            replyContentView.setText(Html.fromHtml(replyContent));
            contentView.setText(Html.fromHtml(content));

            // Type 1 labels the item as a post and hides the reply text. Any other value, such as
            // 2, labels it as a reply and shows that text. Both branches set the visibility, so a
            // refilled view never keeps the previous state.
            if (entity.getReplyType() == 1) {
                replyTypeView.setText("发布了");
                replyContentView.setVisibility(View.GONE);
            } else {
                replyTypeView.setText("回复了");
                replyContentView.setVisibility(View.VISIBLE);
            }
        }
    }

}
