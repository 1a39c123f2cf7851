/*
 * A LinearLayout that is also a touch listener; onTouch returns false, so it never consumes
 * events.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class KeyLibrary extends LinearLayout implements View.OnTouchListener{

    private void getDeviceType(){

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Protected, so only subclasses or this package can create it.
     */
    protected KeyLibrary(Context context) {
        super(context);
    }
}
