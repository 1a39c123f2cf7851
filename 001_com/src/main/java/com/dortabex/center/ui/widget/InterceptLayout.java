/*
 * Calls a registered listener whenever a touch moves downward past a threshold, while still
 * returning the parent layout's own interception decision.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptLayout extends RelativeLayout{
    //判定滑动距离的阈值
    private float slideThreshold=50;
    private float touchStartY;

    public InterceptLayout(Context context) {
        this(context,null);
    }

    public InterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action=ev.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                touchStartY=ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance=ev.getY()-touchStartY;
                // Checked on every MOVE, not once per gesture: from a DOWN at y=100, moves to 151
                // and then 160 both fire onSlide. Upward moves give a negative distance and never
                // fire.
                if (distance > slideThreshold) {
                    if(slideListener!=null){
                        slideListener.onSlide();
                    }
                }
                break;
        }

        // Defers to the superclass result, so watching never changes which view receives the
        // events.
        return super.onInterceptTouchEvent(ev);
    }

    private OnSlideListener slideListener;

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public interface OnSlideListener {
        void onSlide();
    }
}
