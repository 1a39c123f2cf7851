/*
 * Placeholder row shown when a personal list has no items; it inflates its layout once and lets
 * the caller set the message.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;

public class PersonalEmptyItemView extends RelativeLayout {

    private TextView emptyText;

    public PersonalEmptyItemView(Context context) {
        this(context,null);
    }

    public PersonalEmptyItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PersonalEmptyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_personal_empty,this);
        emptyText = (TextView) findViewById(R.id.video_emty_tv);
    }

    /**
     * The null check guards against a layout without the text view; the content is passed through
     * unchanged.
     */
    public void setEmptyContent(String content){
        if(emptyText!=null){
            emptyText.setText(content);
        }
    }

}
