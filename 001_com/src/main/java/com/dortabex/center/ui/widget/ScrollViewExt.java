/*
 * Tells a listener, on every scroll change, whether the first child is scrolled to the bottom, at
 * the top, or somewhere in between. The atTop and atBottom flags are recomputed from scratch each
 * time, and with no child nothing is reported.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 监听ScrollView当前处于顶部还是底部
 */
public class ScrollViewExt extends ScrollView {

    /**
     * 判断是否处于底部
     */
    private boolean atBottom;

    /**
     * 判断是否处于顶部
     */
    private boolean atTop;

    /**
     * 监听器
     */
    private ScrollListener listener;

    /**
     * 监听器接口
     */
    public static interface ScrollListener{
        void onScrollToBottom();
        void onScrollFromBottom();
        void onScrollToTop();
    }

    public ScrollViewExt(Context context){
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    public ScrollViewExt(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    /**
     * 设置监听器
     */
    public void setScrollViewListener(ScrollListener listener){
        this.listener = listener;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View view = getChildAt(0);
        if (null == view){
            return;
        }
        // Example: child bottom 2000, view height 800 and scrollY 1200 give 0, which means the
        // bottom is reached.
        int d = view.getBottom() - (getHeight() + getScrollY());// 高度差 > 0 时，表示没滑动到底部
        atBottom = false;
        atTop = false;
        // Bottom is checked first, so content exactly as tall as the view reports bottom rather
        // than top at scrollY 0. A callback fires on every change, not just when the state flips.
        if (d == 0){
            atBottom = true;
            if (null != listener){
                listener.onScrollToBottom();
            }
        }else if (getScrollY() == 0){
            atTop = true;
            if (null != listener){
                listener.onScrollToTop();
            }
        }else{
            if (null != listener){
                listener.onScrollFromBottom();
            }
        }
    }
}
