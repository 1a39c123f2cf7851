/*
 * An ImageView subclass that adds no behavior of its own; each of its three constructors forwards
 * its arguments unchanged to the matching ImageView constructor, so it draws like ImageView.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VirtualImageView extends ImageView {

    public VirtualImageView(Context context) {
        super(context);
    }

    public VirtualImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VirtualImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
