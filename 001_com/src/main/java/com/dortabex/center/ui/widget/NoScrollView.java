/*
 * ScrollView whose scrolling can be switched off at runtime: while noScroll is true both touch
 * callbacks return false, so it neither intercepts its children's touches nor consumes its own,
 * and finger drags no longer scroll it.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dortabex.center.utils.LogUtils2;

public class NoScrollView extends ScrollView {
    private boolean noScroll = false;

    public NoScrollView(Context context) {
        super(context);
    }

    public NoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否禁止滑动
     * @param noScroll
     */
    public void setNoScroll(boolean noScroll){
        this.noScroll = noScroll;
    }
    @Override
    public void scrollTo(int x,int y){
        super.scrollTo(x,y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll){
            return  false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll){
            return  false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l,int t,int oldl,int oldt){
        super.onScrollChanged(l,t,oldl,oldt);
        // Logs every scroll change with the new and old offsets.
        LogUtils2.logDebug("onScrollChanged-log","l : "+l+" t : "+t+" oldl ： "+oldl+" oldt : "+oldt);
    }

}
