/*
 * Shows a titled topic carousel: a heading above a CustomViewPager that one TopicPagerAdapter,
 * created at inflation, supplies with pages. setTopics updates the title and hands the list to
 * that same adapter. setNestParent passes a parent container down to the pager.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.TopicItem;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.TopicPagerAdapter;

import java.util.List;

public class SubjectView extends LinearLayout {

    private TextView titleView;
    private CustomViewPager viewPager;
    private TopicPagerAdapter pagerAdapter;

    public SubjectView(Context context) {
        this(context, null);
    }

    public SubjectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubjectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_subject_view, this);
        titleView = (TextView) ViewFinder.find(this, R.id.tv_subject_title);
        viewPager = (CustomViewPager) ViewFinder.find(this, R.id.customViewPage);
        // Keeps two pages alive on each side of the current one, and the page margin taken from
        // the px36 dimension spaces neighbouring pages apart.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px36));
        pagerAdapter = new TopicPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Binds a home-page topic row (type "2"): the row title and the topics of the carousel.
     */
    public void setTopics(List<TopicItem> topics, String title) {
        titleView.setText(title);
        // Reuses the adapter built in initView instead of replacing it.
        pagerAdapter.setTopics(topics);
    }

    public void setNestParent(ViewGroup viewParent) {
        // Passed unchanged to CustomViewPager.setNestParent.
        viewPager.setNestParent(viewParent);
    }
}
