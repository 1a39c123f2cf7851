/*
 * Pads each list item's view according to its column, instead of setting outRect offsets. Adapter
 * position 0 is skipped; every later item gets a white background and a top padding. In a column
 * of 1 (odd positions when spanCount is 2), the item gets edgePadding on the left and outerPadding
 * on the right. Other columns get outerPadding on the left and innerPadding on the right. For
 * example, position 3 gives edge left and outer right, and position 2 gives outer left and inner
 * right. Bottom padding is always set to 0.
 */
package com.dortabex.center.ui.giftbag.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

public class PaddingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int innerPadding;
    private int edgePadding;
    private int verticalPadding;
    private int outerPadding;


    public PaddingDecoration(int spanCount, int innerPadding, int edgePadding, int outerPadding, int verticalPadding) {
        this.spanCount = spanCount;
        this.innerPadding = innerPadding;
        this.edgePadding = edgePadding;
        this.outerPadding = outerPadding;
        this.verticalPadding = verticalPadding;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A position of 0 falls outside the branch, so the first item keeps its own padding and
        // background.
        int childPosition = parent.getChildAdapterPosition(view);  //当前itemPosition
        if (childPosition > 0) {
            view.setBackgroundColor(ZApplication.getAppContext().getResources().getColor(R.color.white));
            // 每行中的列序号
            int column = childPosition % spanCount;
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (column == 1) {
                view.setPadding(edgePadding, verticalPadding, outerPadding, 0);
            } else {
                view.setPadding(outerPadding, verticalPadding, innerPadding, 0);
            }
        }


    }


}
