/*
 * Inflates the community region item layout into this RelativeLayout and keeps a reference to its
 * LinearLayoutContainer. setKeyWord only stores the given keyword in a field. The click handler's
 * switch has no cases, so clicks reaching it do nothing.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortabex.center.R;

public class CommunityRegionItemView extends RelativeLayout implements View.OnClickListener {

    private LinearLayoutContainer layoutContainer;
    private String keyWord;

    public CommunityRegionItemView(Context context) {
        this(context, null);
    }

    public CommunityRegionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityRegionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Passing this as the root attaches the inflated children directly to this view, so
     * findViewById can find the container right after.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_community_region_view, this);
        layoutContainer = (LinearLayoutContainer) findViewById(R.id.layout_container);
    }

    public void setKeyWord(String keyword) {
        this.keyWord = keyword;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
