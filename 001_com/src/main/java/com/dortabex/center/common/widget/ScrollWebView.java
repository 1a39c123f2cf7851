/*
 * A WebView that reports touch-driven scroll direction and every scroll offset change to one
 * OnScrollListener. Direction comes from comparing the offset saved at ACTION_DOWN, or at the last
 * report, with the current one. Every touch event is still passed on to WebView.
 */
package com.dortabex.center.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ScrollWebView extends WebView {

    private int lastScrollY;  //上次滚动条位置

    private OnScrollListener onScrollListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 按下和移动时检测上下滑动方向并通知监听器
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Only DOWN and MOVE take part in direction tracking; every other action goes straight to
        // WebView.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 按下时记录当前的位置.
                lastScrollY = getScrollY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                break;

            default:
                return super.onTouchEvent(ev);
        }

        // For example, down at 100 then a move to 115 gives a difference of 15, which is over 10.
        // isSwipeUp is false because the offset grew. The baseline then becomes 115, so the next
        // report needs another move of more than 10. The second argument is always false here.
        if (Math.abs(lastScrollY - getScrollY()) > 10) {
            //判断上下滑动
            boolean isSwipeUp = lastScrollY > getScrollY();
            if (onScrollListener != null) {
                onScrollListener.onScrollDirectionChanged(isSwipeUp, false);
            }
            lastScrollY = getScrollY();
        }

        return super.onTouchEvent(ev);
    }

    public void setmOnScrollListener(OnScrollListener p) {
        this.onScrollListener = p;
    }

    public OnScrollListener getmOnScrollListener() {
        return onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (onScrollListener != null) {
            // This fires for every scroll change, including ones not caused by touch.
            onScrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public interface OnScrollListener {
        /*
            l, t    views滑过屏幕的x，y坐标轴的偏移坐标
            oldl    存储上一个橫坐标 oldx
            oldt    存储上一个纵坐标 oldy
         */
        void onScrolled(int l, int t, int oldl, int oldt);
        void onScrollDirectionChanged(boolean isSwipeUp, boolean isUpdate);
    }
}
