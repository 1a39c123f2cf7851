/*
 * Subclasses DrawerLayout without adding behaviour: each constructor passes its arguments
 * unchanged to the matching DrawerLayout constructor, so drawers lay out and slide exactly as in
 * DrawerLayout.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class ImmersiveLayout extends DrawerLayout {

    public ImmersiveLayout(@NonNull Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form when the view is declared in XML, so it must
     * stay public with this signature.
     */
    public ImmersiveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImmersiveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
