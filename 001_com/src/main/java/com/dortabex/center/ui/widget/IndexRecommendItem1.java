package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;

/**
 * Header row with a title and two recommend containers; item width is sized so five items fit
 * across the screen.
 */
public class IndexRecommendItem1 extends LinearLayout implements View.OnClickListener{
    private LinearLayoutContainer recommendContainer;
    private LinearLayoutContainer secondRecommendContainer;
    private TextView titleView;
    private int itemWidth;
    private SparseArray<DownLoadItemView6> viewCache = new SparseArray<DownLoadItemView6>();

    public IndexRecommendItem1(Context context) {
        this(context, null);
    }

    public IndexRecommendItem1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexRecommendItem1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initItemWidth();
    }
    /**
     * Must run from the constructor, because itemWidth is read from a Context that exists only
     * after super().
     */
    private void initItemWidth(){
        WindowManager wm = (WindowManager) getContext() .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int itemMargin  = getContext().getResources().getDimensionPixelSize(R.dimen.px210);
        // Four gaps between five items. For example, a 1080 px wide screen with a 30 px margin
        // gives (1080 - 120) / 5 = 192 px. Integer division drops any remainder.
        itemWidth = (dm.widthPixels - itemMargin * 4) / 5;
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.indexrecommend1, this);
        titleView = ViewFinder.findView(this, R.id.tv_maintitle);
        recommendContainer = ViewFinder.findView(this, R.id.ll_recommend);
        secondRecommendContainer = ViewFinder.findView(this, R.id.ll_recommend1);
    }

    @Override
    public void onClick(View v) {

    }
}
