/*
 * Hosts a CustomViewPager whose LoopPagerAdapter is built once in the constructor. The pager keeps
 * two pages on each side of the current one and spaces pages by the px36 dimension. setImageRadius
 * and setNestParent only forward their values to the adapter and the pager.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.LoopPagerAdapter;

public class CommPagerView<T> extends LinearLayout {

    private CustomViewPager viewPager;
    private LoopPagerAdapter<T> adapter;
    private int imageRadius = 0;

    public CommPagerView(Context context) {
        this(context, null);
    }

    public CommPagerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.comm_pager_view, this);
        viewPager = (CustomViewPager) ViewFinder.findView(this, R.id.customViewPage);
        // Keeps two pages alive on each side of the current one instead of the default one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(getContext().getResources().getDimensionPixelSize(R.dimen.px36));
        adapter = new LoopPagerAdapter<>(getContext());
        viewPager.setAdapter(adapter);
    }

    public void setImageRadius(int index){
        imageRadius=index;
        // initViews always creates the adapter during construction, so after that this check
        // passes and the value goes straight to setIndex.
        if (adapter!=null){
            adapter.setIndex(imageRadius);
        }
    }

    public void setNestParent(ViewGroup nestParent) {
        viewPager.setNestParent(nestParent);
    }
}
