package com.dortabex.center.ui.widget.kmp.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A tip drawn inside the mapping editor's tip container; at most one is shown at a time.
 */
public class BaseMappingTipView extends FrameLayout {

    public BaseMappingTipView(Context context) {
        this(context, null);
    }

    public BaseMappingTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMappingTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
