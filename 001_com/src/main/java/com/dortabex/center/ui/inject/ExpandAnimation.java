package com.dortabex.center.ui.inject;

import android.content.Context;
import android.view.View;

/**
 * The size animation of a folding panel: expanded, it grows to the given size; folded, it shrinks
 * back.
 */
public class ExpandAnimation extends SizeAnimation {

    public ExpandAnimation(View view, int endHeight, int endWidth, Context context) {
        super(view, endHeight, endWidth, context);
    }

    public void setExpanded(boolean expanded) {
        setAbsolute(expanded);
    }
}
