/*
 * A LinearLayout that inflates the bottom_view layout into itself when built, so it arrives with
 * its children whether declared in XML or created in code.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dortabex.center.R;

public class BottomView extends LinearLayout {

    public BottomView(Context context) {
        // Both shorter constructors chain down to the three-argument one, so inflation runs
        // exactly once per instance.
        this(context, null);
    }

    public BottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_view, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
