package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;

public class TagView extends LinearLayout {

    /**
     * Only subclasses or package code can call this. It hands its Context to LinearLayout.
     */
    protected TagView(Context context) {
        super(context);
    }

    /**
     * One tag chip showing tagName, in the search tags' item layout.
     */
    public TagView(Context context, String tagName) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.search_tag_item, this);
        ((TextView) findViewById(R.id.tag_text)).setText(tagName);
    }
}
