/*
 * Places children left to right and moves to a new row when the next child would pass the right
 * padding edge. onMeasure and onLayout repeat the same wrapping steps, so a change to one must be
 * mirrored in the other or children will be laid out outside the measured height. Gaps between
 * children and rows come from columnMargin and rowMargin, in pixels.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有标签排列的布局，包含换行和位置样式
 */

public class WordWrapLayout extends ViewGroup {

    /**
     * Setting either gap does not request a new layout, so the new value is used only on the next
     * measure and layout pass.
     */
    private int rowMargin = 16;
    private int columnMargin = 16;

    public WordWrapLayout(Context context) {
        super(context);
    }

    public WordWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //父容器的宽度
        int parentWidth = r - l - getPaddingLeft() - getPaddingRight();
        //子视图的当前右边
        int childLeft = getPaddingLeft();
        //标记第几行
        int row = 1;
        // childLeft is the right edge of the current child. With content width 300, children 100
        // wide and a 16 gap: 100, 216, then 332 exceeds 300, so the row becomes 2 and the edge
        // resets to 100.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 子视图的宽高
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 如果不是第一个元素,加上边界阔
            if (i == 0) {
                childLeft += childWidth;
            } else {
                childLeft += childWidth + columnMargin;
            }
            if (childLeft > parentWidth + getPaddingLeft()) {
                row++;
                childLeft = getPaddingLeft() + childWidth;
            }

            // 父容器上内边距+换行的高度
            int childTop = getPaddingTop() + (childHeight + rowMargin) * (row - 1) + childHeight;
            //布局子视图
            child.layout(childLeft - childWidth, childTop - childHeight, childLeft, childTop);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int pWidth = MeasureSpec.getSize(widthMeasureSpec);//获取父容器宽度
        int childLeft = getPaddingLeft();//当前行子视图的右边

        int pHeight = 0;//初始化父容器需要占用的高度，注意，这是从Padding的上边缘开始
        int row = 1;//初始化行数
        //遍历所有子视图
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A spec of 0 is UNSPECIFIED, so each child takes its preferred size whatever the
            // parent's width.
            child.measure(0, 0);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 如果不是第一个元素,加上边界阔
            if (i == 0) {
                childLeft += childWidth;
            } else {
                childLeft += childWidth + columnMargin;
            }
            // This matches onLayout's test when the final width equals pWidth.
            if (childLeft > pWidth - getPaddingRight()) {
                childLeft = childWidth + getPaddingLeft();
                row++;
            }
            // Recomputed for each child, so the total uses the last child's height; with no
            // children it stays 0 and only padding remains.
            pHeight = childHeight * row + (row - 1) * rowMargin;
        }
        //设置父容器的宽高
        setMeasuredDimension(pWidth, pHeight + getPaddingTop() + getPaddingBottom());
    }

    public int getRowMargin() {
        return rowMargin;
    }

    public void setRowMargin(int rowMargin) {
        this.rowMargin = rowMargin;
    }

    public int getColumnMargin() {
        return columnMargin;
    }

    public void setColumnMargin(int columnMargin) {
        this.columnMargin = columnMargin;
    }
}
