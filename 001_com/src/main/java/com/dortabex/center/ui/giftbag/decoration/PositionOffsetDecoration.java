/*
 * Sets horizontal offsets from each item's square index instead of its adapter position. The index
 * is read only when the adapter is a CommonAdapter and the item there is a KeyPositionSquareBean.
 * Any other case gives index 0, and outRect is left unchanged. An even index gets centerSpacing on
 * the left and rightSpacing on the right. An odd index gets leftSpacing on the left and
 * centerSpacing on the right. So index 2 sits on the right, with its centre gap on the inner side,
 * and index 3 sits on the left.
 */
package com.dortabex.center.ui.giftbag.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortabex.center.bean.KeyPositionSquareBean;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.recycler.CommonAdapter;

/**
 * 描述：列表偏移辅助类
 */
public class PositionOffsetDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int leftSpacing;
    private int centerSpacing;
    private int rightSpacing;
    private int gap;

    /**
     * 列表偏移辅助类构造方法
     *
     * @param spanCount     总的列数
     * @param centerSpacing Spacing of View on the center side
     * @param gap           not used for offsets
     * @param leftSpacing   Spacing View on the left outside
     * @param rightSpacing  View spacing on the outside right
     */
    public PositionOffsetDecoration(int spanCount, int centerSpacing, int gap, int leftSpacing, int rightSpacing) {
        this.spanCount = spanCount;
        this.centerSpacing = centerSpacing;
        this.gap = gap;
        this.leftSpacing = leftSpacing;
        this.rightSpacing = rightSpacing;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        int pos = 0;
        // The adapter lookup is needed because the square index lives in the item data, not in the
        // view or its layout position.
        RecyclerView.Adapter adapter = parent.getAdapter();
        CommonItemType commonItemType=null;
        if (adapter instanceof CommonAdapter) {
            commonItemType = ((CommonAdapter) adapter).getItem( position);
            if (commonItemType != null &&
                    commonItemType instanceof KeyPositionSquareBean) {
                pos =  ((KeyPositionSquareBean) commonItemType).getIndex();
            }
        }
        // Index 0 means no offsets: the item is not a square bean, the adapter is not a
        // CommonAdapter, or the bean's own index is 0.
        if (pos == 0) {
            return;
        }

        // Parity alone chooses the side, so this split assumes two squares per row whatever
        // spanCount holds.
        if (pos%2==0) {
            outRect.left = centerSpacing;
            outRect.right = rightSpacing;
        } else {
            outRect.left = leftSpacing;
            outRect.right = centerSpacing;
        }
    }
}
