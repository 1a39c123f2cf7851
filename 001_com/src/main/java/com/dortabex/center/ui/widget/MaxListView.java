/*
 * List view whose height can be capped: when a limit is set, measuring passes the parent an
 * at-most height spec instead of the one it was given.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 最大高度的MaxListView
 */

public class MaxListView extends ListView {

    /**
     * Height cap in pixels; -1 or anything below it means no cap, while 0 allows no height at all.
     */
    private int listViewHeight = -1;
    public int getListViewHeight() {
        return listViewHeight;
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    public MaxListView(Context context) {
        super(context);
    }


    public MaxListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpec = heightMeasureSpec;
        if (listViewHeight > -1) {
            // With a cap of 600 the list wraps its rows but stops at 600; a new cap applies on the
            // next measure pass, since the setter does not request layout.
            measureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, measureSpec);
    }



}
