/*
 * Adds gaps around the items of a grid RecyclerView, splitting the spacing between neighbouring
 * columns so that every column loses the same width. The column is the adapter position modulo
 * spanCount. includeEdge and hasTopEdge choose whether the outer sides, the first row's top and
 * the first items get a gap.
 */
package com.dortabex.center.ui.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private boolean hasTopEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, boolean hasTopEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.hasTopEdge = hasTopEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); //当前item的位置(前提:RecyclerView没有设置FooterView或者HeaderView)
        // Example with edges included, spanCount 3 and spacing 30: columns 0, 1 and 2 get
        // left/right 30/10, 20/20 and 10/30, so each column gives up 40 and each inner gap is
        // 10+20=30.
        int column = position % spanCount;//当前item的列(0 -->  (spanCount-1))

        if (includeEdge) {
            if(hasTopEdge){
                outRect.left = spacing - column * spacing / spanCount; // 左边缘 = spacing - column*(spacing/spanCount)
                outRect.right = (column + 1) * spacing / spanCount;   // 右边缘 = (column+1)*(spacing/spanCount)
                if (position < spanCount) { // 第一行设置顶部边缘
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            }else{
                // Without a top edge, item 0 gets only the bottom gap. Items 1 and 2 also get a
                // top gap when they fall within the first spanCount positions, and every other
                // item gets side and bottom gaps only.
                if (position < spanCount && position == 0) { // 第一个item不设置左右和顶部边缘
                } else if(position <= spanCount && position <= 2){
                    outRect.top = spacing;
                    outRect.left =  spacing - column * spacing / spanCount;
                    outRect.right = (column + 1) * spacing / spanCount;
                } else {

                    outRect.left = spacing - column * spacing / spanCount;  // 左边缘 = spacing - column*(spacing/spanCount)
                    outRect.right = (column + 1) * spacing / spanCount;// 右边缘 = (column+1)*(spacing/spanCount))
                }
                outRect.bottom = spacing;
            }
        } else {
            // 左边缘 = column*(spacing/spanCount), 右边缘 = spacing - (column+1)*(spacing/spanCount)
            outRect.left = column * spacing / spanCount;
            // Example with spanCount 3 and spacing 30: left/right are 0/20, 10/10 and 20/0, so the
            // outer sides get nothing and each inner gap is 20+10=30.
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) { // 顶部,第一行没有
                outRect.top = spacing;   // item top
            }
        }

    }



}
