/*
 * Touch callback that receives the touched view and its MotionEvent and returns a boolean.
 */
package com.dortabex.center.ui.widget.kmp.listener;

import android.view.MotionEvent;
import android.view.View;

public interface ViewTouchListener {
    boolean onViewTouch(View view, MotionEvent ev);
}
