/*
 * Lays out a vertical grid in which some item view types fill a whole row, chosen by a span mode.
 * setRecyclerView must be called before setSpanMode, because each span query reads the item's view
 * type from that list's adapter. A static field holds the manager most recently created or
 * attached, and is cleared when it detaches.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyLayoutManager extends GridLayoutManager {

    private RecyclerView recyclerView;
   private static MyLayoutManager instance;
    /**
     * Each call installs a new span lookup. Until the first call, the default lookup gives every
     * item one span.
     */
    public void setSpanMode(int spanMode) {
        this.spanMode = spanMode;
        updateSpanSizeLookup();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * With -1 or any value other than 1, view types 0, 2 and 3 take full width.
     */
    private int spanMode = -1;

    private void updateSpanSizeLookup() {
        setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = recyclerView.getAdapter().getItemViewType(position);
                // In mode 1 only view type 0 takes both spans. For example, view type 3 gets 1
                // span here but 2 in other modes.
                if (spanMode == 1) {

                    if (viewType == 0) {
                        return 2;
                    } else {
                        return 1;
                    }

                } else {

                    if (viewType == 0
                            || viewType == 3
                            ||viewType==2) {
                        return 2;
                    } else {
                        return 1;
                    }

                }
            }
        });
    }


    @Override
    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        super.setSpanSizeLookup(spanSizeLookup);
    }

    public MyLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public MyLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        instance = this;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Clears the shared instance only if no other manager has taken it since.
        if (instance == this) {
            instance = null;
        }
    }

    public static MyLayoutManager create(Context context) {
        // With two spans, a span size of 2 fills a whole row.
        MyLayoutManager layoutManager = new MyLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
       instance = layoutManager;
        return layoutManager;
    }
}
