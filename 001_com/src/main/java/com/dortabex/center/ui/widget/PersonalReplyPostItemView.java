/*
 * Renders one reply row: creation time, the reply's content and the content it answers. Both
 * content strings are parsed as HTML before display.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.PersonalPostReplyEntity;
import com.dortabex.center.utils.LogUtils2;

public class PersonalReplyPostItemView extends RelativeLayout {

    private TextView timeText;
    private TextView contentText;
    private TextView replyContentText;

    public PersonalReplyPostItemView(Context context) {
        this(context,null);
    }

    public PersonalReplyPostItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PersonalReplyPostItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_personal_reply_post,this);
        timeText = (TextView)findViewById(R.id.time);
        contentText = (TextView)findViewById(R.id.content);
        replyContentText = (TextView)findViewById(R.id.replyContent);
    }

    /**
     * A null entity changes nothing, so the row keeps the texts from its previous bind.
     */
    public void setData(PersonalPostReplyEntity entity){
       if(entity!=null){
           LogUtils2.logDebug("xxxx-abxy-log",entity.getContent());
           LogUtils2.logDebug("xxxx-abxy-log1",entity.getReplyContent());
           String content = entity.getContent();
           String replyContent = entity.getReplyContent();

           timeText.setText(entity.getCreateTime());
           // Html.fromHtml turns markup in the content into styled text, so tags are rendered
           // instead of shown literally. The reply content below is handled the same way.
           contentText.setText(Html.fromHtml(content));
           replyContentText.setText(Html.fromHtml(replyContent));
        }
    }
}
