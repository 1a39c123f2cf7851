/*
 * Holds the int measurements for a guide mask: a left and top position, a hollow width and height,
 * the values cr and cy, and left and right view offsets. Every field starts at 0 and changes only
 * through its setter. No method here relates one value to another, so callers must keep them
 * consistent.
 */
package com.dortabex.center.bean;

public class GuideMaskEntity {
    private int mLeft;
    private int mTop;
    private int mHollowWidth;
    private int mHollowHeight;
    private int cr;
    private int cy;
    private int viewOffsetLeft;
    private int viewOffsetRight;

    /**
     * The accessor names keep the field's m prefix, as getmLeft and setmLeft.
     */
    public int getmLeft() {
        return mLeft;
    }

    public void setmLeft(int mLeft) {
        this.mLeft = mLeft;
    }

    public int getmTop() {
        return mTop;
    }

    public void setmTop(int mTop) {
        this.mTop = mTop;
    }

    public int getmHollowWidth() {
        return mHollowWidth;
    }

    public void setmHollowWidth(int mHollowWidth) {
        this.mHollowWidth = mHollowWidth;
    }

    public int getmHollowHeight() {
        return mHollowHeight;
    }

    public void setmHollowHeight(int mHollowHeight) {
        this.mHollowHeight = mHollowHeight;
    }

    public int getCr() {
        return cr;
    }

    public void setCr(int cr) {
        this.cr = cr;
    }

    public int getViewOffsetLeft() {
        return viewOffsetLeft;
    }

    public void setViewOffsetLeft(int viewOffsetLeft) {
        this.viewOffsetLeft = viewOffsetLeft;
    }

    public int getCy() {
        return cy;
    }

    public void setCy(int cy) {
        this.cy = cy;
    }

    public int getViewOffsetRight() {
        return viewOffsetRight;
    }

    public void setViewOffsetRight(int viewOffsetRight) {
        this.viewOffsetRight = viewOffsetRight;
    }


}
