/*
 * Widget that inflates a layout holding a title and two LinearLayoutContainer rows, and fills one
 * row with RelativeItemView cells for a list of GameInfoList entries. Construction inflates the
 * views first and then computes a gap from the screen width. Each bindData call clears both rows;
 * lists of up to four items go, centered with a fixed spacing, into the second row, while longer
 * lists go into the first row with the computed gap. Cells are cached by position and reused
 * across bindData calls.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewFinder;

import java.util.List;

public class IndexRecommendItem extends LinearLayout implements View.OnClickListener {

    private TextView tv_maintitle;
    private LinearLayoutContainer ll_recommend;//recommend
    private LinearLayoutContainer ll_recommend1;//recommend
    /**
     * Keyed by list position; a cell made for index i is reused on later binds and entries are
     * never removed, so the cache grows to the longest list bound so far.
     */
    private SparseArray<RelativeItemView> itemArray = new SparseArray<>();
    /**
     * Pixel gap set once at construction and used as the margin in the more-than-four layout.
     */
    private int itemWidth;

    public IndexRecommendItem(Context context) {
        this(context, null);
    }

    public IndexRecommendItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexRecommendItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Fills the title and row fields that bindData uses, so it has to run before any bind.
        initViews();

        computeItemWidth();
    }

    // Gap between items: the screen width left after four items, split into five spaces
    private void computeItemWidth() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int parentWidth = outMetrics.widthPixels;
        int childWidth = getContext().getResources().getDimensionPixelSize(R.dimen.px210);
        // Example: with a 1080-pixel-wide screen and px210 resolving to 210 pixels, (1080 - 840) /
        // 5 = 48; integer division drops any remainder, and a screen narrower than four items
        // gives a negative gap.
        itemWidth = (parentWidth - childWidth*4) / 5;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.indexrecommend,
                this);
        tv_maintitle = (TextView) ViewFinder.find(this, R.id.tv_maintitle);
        ll_recommend = (LinearLayoutContainer) ViewFinder.find(this, R.id.ll_recommend);
        ll_recommend1 = (LinearLayoutContainer) ViewFinder.find(this, R.id.ll_recommend1);
    }
    public void bindData(List<GameInfoList> gameInfoLists, String title) {
        // A null or empty title keeps whatever title text was shown before.
        if(!TextUtils.isEmpty(title)) {
            tv_maintitle.setText(title);
        }
        // A null list returns before clearing, so the previous cells stay on screen; an empty list
        // instead clears both rows and leaves their visibility unchanged.
        if(gameInfoLists == null) {
            return;
        }
        // Both rows are emptied so a rebind with a different list size leaves no cells in the row
        // that is no longer used, and cached cells can be re-added.
        ll_recommend.removeAllViews();
        ll_recommend1.removeAllViews();
        for(int i = 0; i<gameInfoLists.size(); i++){
            RelativeItemView riv = itemArray.get(i);
            if(riv == null) {
                riv = new RelativeItemView(getContext(), "index_scroll_item");
                itemArray.put(i, riv);
            }
            // New params on each pass so margins from an earlier bind do not carry over to a
            // reused cell.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Example with three items: right margins px75, px75 and 0, centered in the second row
            // while the first row is hidden; visibility is set on every pass but ends the same for
            // the whole list.
            if (gameInfoLists.size()<=4){
                if (i == (gameInfoLists.size()-1)){
                    layoutParams.setMargins(0, 0, 0, 0);
                }else {
                    layoutParams.setMargins(0, 0, (int)getResources().getDimension(R.dimen.px75), 0);
                }
                ll_recommend1.setGravity(Gravity.CENTER_HORIZONTAL);
                riv.setLayoutParams(layoutParams);
                riv.bind(gameInfoLists.get(i), true);
                ll_recommend1.addView(riv);
                ll_recommend1.setVisibility(VISIBLE);
                ll_recommend.setVisibility(GONE);
            }else {
                // Example with six items and gap g: every cell gets left margin g and the last
                // also gets right margin g, so the row starts and ends with a gap.
                if (i == (gameInfoLists.size()-1)){
                    layoutParams.setMargins(itemWidth, 0, itemWidth, 0);
                }else {
                    layoutParams.setMargins(itemWidth, 0, 0, 0);
                }
                riv.setLayoutParams(layoutParams);
                riv.bind(gameInfoLists.get(i), true);
                ll_recommend.appendView(riv);
                ll_recommend.setVisibility(VISIBLE);
                ll_recommend1.setVisibility(GONE);
            }
        }
        // Only the first row gets an explicit layout request; the second row relies on the request
        // that addView makes itself.
        ll_recommend.requestLayout();
    }

        @Override
    public void onClick(View v) {

    }
}
