/*
 * Abstract AppBarLayout offset listener that declares a three-value State enum for subclasses to
 * track the bar.
 */
package com.dortabex.center.ui.interfaces;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED, //展开
        COLLAPSED,
        IDLE //闲置
    }
}
