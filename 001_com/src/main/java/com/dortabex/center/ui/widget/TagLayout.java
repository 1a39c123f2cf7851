/*
 * Flows a list of TeamView children into left-to-right rows that wrap at the width recorded in
 * onSizeChanged. Placement uses RelativeLayout rules between the sequential ids 1..n assigned to
 * the children. Layout waits for the first global layout pass, so a setData call made before then
 * only stores the list; the listener lays it out once the pass arrives. After that, each setData
 * call re-lays out immediately.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.dortabex.center.R;

import java.util.List;

public class TagLayout extends RelativeLayout {
    private List<TeamView> teamViews;
    private int width;
    private int horizontalGap;
    private int verticalGap;
    private LayoutInflater inflater;
    /**
     * Stays false until the first global layout pass. layoutItems does nothing while it is false.
     */
    private boolean laidOut = false;
    private Context context;

    public TagLayout(Context context) {
        super(context);
        initResources(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
        this.context = context;

    }

    public TagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    private void initResources(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        horizontalGap = context.getResources().getDimensionPixelSize(R.dimen.px16);
        verticalGap = context.getResources().getDimensionPixelSize(R.dimen.px6);
        // The listener remains registered, and the flag makes it act only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!laidOut) {
                    laidOut = true;
                    layoutItems();
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This is the row limit in layoutItems. A later size change does not re-run layout by
        // itself.
        width = w;
    }

    public void setData(List<TeamView> teamViews){
        this.teamViews = teamViews;
        layoutItems();
    }

    private void layoutItems() {
        if (!laidOut || teamViews == null || teamViews.isEmpty()) {
            return;
        }
        // Clears earlier children so that re-running doesn't add the same views twice.
        removeAllViews();
        int contentWidth = getPaddingLeft() + getPaddingRight();
        int index = 0;
        // topAbove is the id of the first view of the current row, which is the anchor for BELOW.
        // leftAbove is that same view, used for ALIGN_TOP.
        int topAbove = 1;
        int leftAbove = 1;
        for(TeamView teamView : teamViews) {
            teamView.setId(++index);
            teamView.measure(0, 0);
            int width = teamView.getMeasuredWidth();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = verticalGap;
            // The fit test adds a gap even for a row's first view. With width 300, no padding, gap
            // 16 and three views each 100 wide: 116 fits, 216 fits, 332 wraps the third view below
            // view 1.
            if (contentWidth + horizontalGap + width > this.width) {
                layoutParams.addRule(RelativeLayout.BELOW, topAbove);
                contentWidth  = getPaddingLeft() + getPaddingRight();
                leftAbove = topAbove = index;
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, leftAbove);
                if (index != leftAbove) {
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, index - 1);
                    layoutParams.leftMargin = horizontalGap;
                    contentWidth += horizontalGap;
                }
            }
            addView(teamView, layoutParams);
            contentWidth += width;
        }
    }
}
