/*
 * A frame container whose content comes entirely from the deng_view layout, inflated on
 * construction.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dortabex.center.R;

public class DengView extends FrameLayout {


    public DengView(Context context) {
        this(context, null);
    }

    public DengView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DengView(Context context, AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All constructors chain here, so inflation happens exactly once.
        LayoutInflater.from(getContext()).inflate(R.layout.deng_view, this);
    }


}
