/*
 * Adds top spacing to every item. Adapter positions below headerCount get headerSpacing, and all
 * later positions get rowSpacing. For example, with headerCount 1 only position 0 uses the header
 * gap. Left and right offsets are forced to 0, and the bottom offset is not set.
 */
package com.dortabex.center.ui.giftbag.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
    private int headerCount;
    private int rowSpacing;
    private int headerSpacing;


    /**
     * 上方间隔装饰器
     */
    public TopSpacingDecoration(int headerCount, int rowSpacing, int headerSpacing) {
        this.headerCount = headerCount;
        this. rowSpacing = rowSpacing;
        this. headerSpacing = headerSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
       int pos = parent.getChildAdapterPosition(view);
       if (pos < headerCount) {
           outRect.top= headerSpacing;
       }else{
           outRect.top= rowSpacing;
       }
        outRect.left = 0;
        outRect.right = 0;

    }
}
