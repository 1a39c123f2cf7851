/*
 * Places visible children left to right and wraps to a new row when the next child's margin box
 * would exceed the width inside the padding. onMeasure walks the children once to total the row
 * heights and find the widest row, and uses that size only where the spec is not EXACTLY. onLayout
 * applies the same wrapping against the actual width, records each row and its height in rows and
 * rowHeights, then positions the children row by row. Within a row each child aligns by its own
 * FluidLayoutParams gravity, or by the layout's gravity when its value is -1.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.dortabex.center.R;

import java.util.ArrayList;
import java.util.List;

public class FluidLayout extends ViewGroup {
	
    /**
     * Margin params plus a per-child gravity. checkLayoutParams accepts only this type, so the
     * casts in onMeasure and onLayout rely on other params being converted through
     * copyLayoutParams.
     */
    public static class FluidLayoutParams extends MarginLayoutParams {

        @ViewDebug.ExportedProperty(category = "layout", mapping = {
                @ViewDebug.IntToString(from = Gravity.TOP, to = "TOP"),
                @ViewDebug.IntToString(from = Gravity.BOTTOM, to = "BOTTOM"),
                @ViewDebug.IntToString(from = Gravity.CENTER, to = "CENTER")
        })
        /**
         * Gravity used to align elements even if they are wrapped into multiple
         * lines.
         *
         * Must be one of the following constant values: {@link Gravity#TOP},
         * {@link Gravity#BOTTOM} or {@link Gravity#CENTER}.
         *
         * <p>Default value is -1, which means that FluidLayout's gravity will be used.</p>
         */
        public int gravity = -1;

        public FluidLayoutParams(int width, int height) {
            super(width, height);
        }

        public FluidLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // Pull the gravity value from the XML file
            final TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FluidLayout_Layout);
            // Reads index 0 of the FluidLayout_Layout styleable, defaulting to -1 when the
            // attribute is absent.
            gravity = a.getInt(0, -1);
            a.recycle();
        }

        public FluidLayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

        public FluidLayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }

    @ViewDebug.ExportedProperty(category = "measurement", flagMapping = {
            @ViewDebug.FlagToString(equals = Gravity.TOP, mask = Gravity.TOP, name = "TOP"),
            @ViewDebug.FlagToString(equals = Gravity.BOTTOM, mask = Gravity.BOTTOM, name = "BOTTOM"),
            @ViewDebug.FlagToString(equals = Gravity.CENTER, mask = Gravity.CENTER, name = "CENTER")
    }, formatToHexString = true)
    private int gravity = Gravity.TOP;

    /**
     * Rebuilt on every onLayout: rows holds the children of each row, and rowHeights holds that
     * row's height at the same index.
     */
    private List<List<View>> rows = new ArrayList<List<View>>();
    private List<Integer> rowHeights = new ArrayList<Integer>();

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return copyLayoutParams(p);
    }

    /**
     * Returning false for any other type makes ViewGroup convert those params through
     * generateLayoutParams(LayoutParams) when a child is added.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof FluidLayoutParams;
    }

    public FluidLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Pull in the gravity parameter, if any, from the XML's attribute set
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FluidLayout);
        // Only a non-negative value at index 0 of the FluidLayout styleable replaces the default
        // TOP gravity.
        int index = a.getInt(0, -1);
        if (index >= 0) {
            setGravity(index);
        }
        a.recycle();
    }

    public FluidLayout(Context context) {
        this(context, null);
    }

    public FluidLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int currentWidth = 0;
        int currentHeight = 0;

        final int count = getChildCount();

        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);

            if (child.getVisibility() == GONE) continue;

            // measureChild subtracts only the padding from the parent spec, so margins are added
            // separately below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            FluidLayoutParams lp = (FluidLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Example: inner width 300, current row at 250 and a child box of 80 gives 330 > 300.
            // The row closes and the child starts a new one. A child wider than the row, arriving
            // on an empty row, closes a 0-height row and then occupies its own.
            if (currentWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, currentWidth);
                height += currentHeight;
                currentWidth = childWidth;
                currentHeight = childHeight;
            } else {
                currentWidth += childWidth;
                currentHeight = Math.max(currentHeight, childHeight);
            }
        }
        // Close the last row after the loop, so a GONE last child does not drop it.
        width = Math.max(currentWidth, width);
        height += currentHeight;

        // An EXACTLY spec keeps its size; otherwise the content size plus padding is used as
        // computed.
        if (widthMode != MeasureSpec.EXACTLY) widthSize = width + getPaddingLeft() + getPaddingRight();
        if (heightMode != MeasureSpec.EXACTLY) heightSize = height + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();

        int width = getWidth();

        int currentWidth = 0;
        int currentHeight = 0;

        List<View> currentRow = new ArrayList<View>();

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            FluidLayoutParams lp = (FluidLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Uses measured child sizes against getWidth(). The row is closed before the child is
            // added, and the new row's height starts from that child's margin box.
            if (currentWidth + childWidth + lp.leftMargin + lp.rightMargin >
                    width - getPaddingLeft() - getPaddingRight()) {
                rowHeights.add(currentHeight);
                currentHeight = childHeight + lp.topMargin + lp.bottomMargin;
                rows.add(currentRow);

                currentRow = new ArrayList<View>();
                currentWidth = 0;
            }
            currentWidth += childWidth + lp.leftMargin + lp.rightMargin;
            currentHeight = Math.max(currentHeight, childHeight + lp.topMargin + lp.bottomMargin);
            currentRow.add(child);
        }
        // Add the last row to rows and the corresponding height to rowHeights
        rowHeights.add(currentHeight);
        rows.add(currentRow);

        int top = getPaddingTop();
        int left = getPaddingLeft();

        // Compute the location of each view
        final int rowsCount = rows.size();
        for (int i = 0; i < rowsCount; i++) {
            currentRow = rows.get(i);
            currentHeight = rowHeights.get(i);
            final int childrenCount = currentRow.size();
            for (int j = 0; j < childrenCount; j++) {
                View child = currentRow.get(j);
                if (child.getVisibility() != View.GONE) {
                    FluidLayoutParams lp = (FluidLayoutParams) child.getLayoutParams();
                    int childTop = top;

                    // A child gravity of -1 falls back to the layout's gravity.
                    int childGravity = lp.gravity >= 0 ? lp.gravity : gravity;

                    // Gravity is compared by equality, so any value other than exactly CENTER or
                    // BOTTOM, combined flags included, aligns to the top. Example: a row 50 tall
                    // with a 30-tall child and no margins gives an offset of 10 for CENTER and 20
                    // for BOTTOM.
                    if (childGravity == Gravity.CENTER) {
                        // Vertically center the children in the row
                        childTop += (currentHeight - lp.topMargin - lp.bottomMargin -
                                child.getMeasuredHeight()) / 2;
                    } else if (childGravity == Gravity.BOTTOM) {
                        // Align to the bottom of the row
                        childTop += currentHeight - lp.topMargin - lp.bottomMargin -
                                child.getMeasuredHeight();
                    }

                    child.layout(left + lp.leftMargin,
                            childTop + lp.topMargin,
                            left + lp.leftMargin + child.getMeasuredWidth(),
                            childTop + lp.topMargin + child.getMeasuredHeight());

                    left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                }
            }
            // Each row restarts at the left padding and moves down by its recorded height.
            left = getPaddingLeft();
            top += currentHeight;
        }
    }

    /**
     * Set the desired alignment of the children view.
     *
     * @param gravity one of {@link Gravity#TOP}, {@link Gravity#CENTER} or
     *                {@link Gravity#BOTTOM}
     */
    public void setGravity(int gravity) {
        // Skips requestLayout when the value is unchanged.
        if (this.gravity != gravity) {
            this.gravity = gravity;
            requestLayout();
        }
    }

    protected FluidLayoutParams createDefaultLayoutParams() {
        return new FluidLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    public FluidLayoutParams createLayoutParams(AttributeSet attrs) {
        return new FluidLayoutParams(getContext(), attrs);
    }

    protected FluidLayoutParams copyLayoutParams(ViewGroup.LayoutParams lp) {
        // Margin params keep their margins.
        if (lp instanceof MarginLayoutParams) {
            return new FluidLayoutParams((MarginLayoutParams) lp);
        }
        // Other params keep only width and height, with zero margins; gravity starts at -1 in both
        // paths.
        return new FluidLayoutParams(lp);
    }
}
