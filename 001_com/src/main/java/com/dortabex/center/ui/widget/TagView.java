package com.dortabex.center.ui.widget;

import android.widget.LinearLayout;

public class TagView extends LinearLayout {

    /**
     * Only subclasses or package code can call this. It passes a null Context to LinearLayout.
     */
    protected TagView() {
        super(null);
    }
}
