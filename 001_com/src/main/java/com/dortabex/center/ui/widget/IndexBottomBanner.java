package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.common.util.ViewFinder;

public class IndexBottomBanner extends LinearLayout implements View.OnClickListener {

    private CustomViewPager viewPager;
    private LinearLayout circleLayout;

    public IndexBottomBanner(Context context) {
        this(context, null, 0);
    }

    public IndexBottomBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBottomBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated into this view itself, so the views found below are its children.
        LayoutInflater.from(getContext()).inflate(R.layout.indexbottonbanner, this);
        viewPager = ViewFinder.findView(this, R.id.index_banner_viewpager);
        circleLayout = ViewFinder.findView(this, R.id.ll_circle);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach. Both overrides must stay paired so the
        // view is never left registered after it leaves the window.
        BusProvider.register(this);
    }
    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {

    }
}
