/*
 * A LinearLayout that inflates the index_gdt_item layout into itself when built and hands out its
 * inner gdt_view_group container, so callers can place their own views inside it.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dortabex.center.R;

public class IndexGdtItem extends LinearLayout {

    private ViewGroup gdtViewGroup;

    public IndexGdtItem(Context context) {
        this(context, null);
    }

    public IndexGdtItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the layout is inflated once whichever constructor
     * is used.
     */
    public IndexGdtItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated views directly, so the findViewById
        // lookup below can reach the container.
        LayoutInflater.from(getContext()).inflate(R.layout.index_gdt_item, this);
        gdtViewGroup = (ViewGroup) findViewById(R.id.gdt_view_group);
    }

    public ViewGroup getGdtViewGroup(){
        return gdtViewGroup;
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
