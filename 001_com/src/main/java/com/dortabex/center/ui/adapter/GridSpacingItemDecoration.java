/*
 * Sets the spacing around each item of a RecyclerView grid. Every item gets the configured top
 * offset plus the left and right offsets, and the item's column comes from its adapter position
 * modulo spanCount. The constructor takes the right offset before the left one.
 */
package com.dortabex.center.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;//列数
    private int topOffset;
    private int leftOffset;
    private int rightOffset;
    private int bottomOffset;

    public GridSpacingItemDecoration(int spanCount, int rightOffset, int leftOffset, int topOffset, int bottomOffset) {
        this.spanCount = spanCount;
        this.topOffset = topOffset;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view); // item position
        // For example, with spanCount 3, position 4 falls in column 1.
        int column = position % spanCount; // item column


        outRect.top = topOffset;// item top
        if (column == 0) {
            outRect.left = leftOffset;
            outRect.right = rightOffset;
        } else {
            outRect.right = rightOffset;
            outRect.left = leftOffset;
        }


    }
}
