/*
 * Adds children through addViewInLayout, which attaches a view at an index without asking for a
 * new layout pass; appendView puts a non-null view at the end and insertView at a given index,
 * both using the view's own layout params.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LinearLayoutContainer extends LinearLayout {


    public LinearLayoutContainer(Context context) {
        super(context);
    }

    public LinearLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void appendView(View temp) {
        if (temp != null) {
            insertView(temp, getChildCount());
        }
    }

    public void insertView(View temp, int pos) {
        // No layout is requested here, so the new child shows on the next layout pass.
        this.addViewInLayout(temp, pos, temp.getLayoutParams());
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        return super.addViewInLayout(child, index, params);
    }

}
