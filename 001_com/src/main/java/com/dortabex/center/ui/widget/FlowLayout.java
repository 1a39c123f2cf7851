/*
 * Lays out children from left to right and wraps to a new row when a child no longer fits in the
 * width left after padding. onMeasure measures every child and groups them into FlowLine rows.
 * onLayout then places those rows from top to bottom and widens the children so each row fills the
 * full width. onLayout reads the lines list built by the most recent onMeasure, so measure must
 * run first. In single-line mode, children that don't fit the first row join no row and are never
 * positioned.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    private List<FlowLine> lines = new ArrayList<>();
    private float horizontalSpacing;
    private float verticalSpacing;
    private FlowLine currentLine;
    private int availableWidth;
    private boolean singleLine;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // The spacings and the single-line flag are read by index from the FlowLayout styleable;
        // missing attributes default to 0 and false.
        horizontalSpacing = ta.getDimension(2, 0);
        verticalSpacing = ta.getDimension(0, 0);
        singleLine = ta.getBoolean(1, false);
        ta.recycle();
    }

    /**
     * One row: holds its views, their summed width including the gaps between them, and the height
     * of its tallest child.
     */
    public class FlowLine {
        private List<View> views = new ArrayList<View>();
        private int usedWidth;
        public int lineHeight;

        private int maxWidth;
        private float spacing;

        public FlowLine(int maxWidth, float space) {
            this.maxWidth = maxWidth;
            this.spacing = space;
        }


        public void addView(View view) {
            int ww = view.getMeasuredWidth();
            int hh = view.getMeasuredHeight();
            // A first view wider than the row is counted as exactly maxWidth, so layoutViews has
            // no extra width to hand out for that row.
            if (views.size() == 0) {
                if (ww > maxWidth) {
                    usedWidth = maxWidth;
                    lineHeight = hh;
                } else {
                    usedWidth = ww;
                    lineHeight = hh;
                }

            } else {
                usedWidth = (int) (usedWidth + (ww + spacing));
                lineHeight = hh > lineHeight ? hh : lineHeight;
            }
            views.add(view);
        }


        public boolean canFit(View view) {
            if (views.size() == 0) {
                return true;
            }
            int ww = view.getMeasuredWidth();
            // A view fits when its width is no more than the space left after one more gap. For
            // example, with maxWidth 300, spacing 10 and usedWidth 200, a 90 px view fits and
            // brings usedWidth to 300, while a 91 px view starts a new row.
            boolean b = ww > (maxWidth - usedWidth - spacing);
            return !b;
        }


        public void layoutViews(int t, int startL) {
            // Leftover row width is split evenly by integer division. For example, maxWidth 300
            // with 250 used across 3 views gives each view 16 px more, and the 2 px remainder
            // stays empty at the right end.
            int eachExtraWidth = (maxWidth - usedWidth) / views.size();
            for (View v : views) {
                int vw = v.getMeasuredWidth();
                int vh = v.getMeasuredHeight();
                // Each child is measured again at exact sizes so its final width includes its
                // share of the extra space.
                v.measure(MeasureSpec.makeMeasureSpec(vw + eachExtraWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(vh, MeasureSpec.EXACTLY));
                int w = v.getMeasuredWidth();
                v.layout(startL, t, startL + w, t + vh);
                startL = (int) (startL + (w + spacing));
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lines.clear();
        currentLine = null;
        int totalHeight = 0;
        // The full size from the width spec is used as the measured width whatever its mode, and
        // the height is built from the rows without regard to the height spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        availableWidth = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View ch = getChildAt(i);
            measureChild(ch, widthMeasureSpec, heightMeasureSpec);
            if (currentLine == null) {
                currentLine = new FlowLine(availableWidth, horizontalSpacing);
                currentLine.addView(ch);
                lines.add(currentLine);
            } else {
                if (currentLine.canFit(ch)) {
                    currentLine.addView(ch);
                } else {
                    if(!singleLine) {
                        currentLine = new FlowLine(availableWidth, horizontalSpacing);
                        currentLine.addView(ch);
                        lines.add(currentLine);
                    }
                }
            }
        }
        totalHeight = getPaddingTop() + getPaddingBottom();
        for (int j = 0; j < lines.size(); j++) {
            totalHeight += lines.get(j).lineHeight;
        }
        // One vertical gap goes between each pair of rows. With no children, the height is just
        // the top and bottom padding.
        totalHeight = (int) (totalHeight + Math.max(lines.size() - 1, 0) * verticalSpacing);
        setMeasuredDimension(width, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startT = getPaddingTop();
        int startL = getPaddingLeft();
        for (int k = 0; k < lines.size(); k++) {
            FlowLine line = lines.get(k);
            line.layoutViews(startT, startL);
            startT += line.lineHeight;
            if (k != lines.size() - 1) {
                startT = (int) (startT + verticalSpacing);
            }
        }

    }
}
