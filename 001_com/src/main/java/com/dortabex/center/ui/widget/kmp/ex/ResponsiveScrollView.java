/*
 * Detects when scrolling has stopped by polling the scroll offset on the main thread. A handler
 * message re-posts itself every 50 ms and records getScrollY(). Whenever the offset moved since
 * the last poll, it pushes back a 200 ms stop check. That check fires the end-of-scroll listener
 * once the offset equals the last recorded value. Polling restarts on each touch-down and ends
 * after a reported stop or on detach.
 */
package com.dortabex.center.ui.widget.kmp.ex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dortabex.center.ui.widget.NoScrollView;
import com.dortabex.center.utils.LogUtils2;

public class ResponsiveScrollView extends NoScrollView {
    /**
     * Runs 200 ms after the last observed movement. If the offset still equals the one recorded by
     * the last poll, scrolling counts as finished and the listener gets that offset. Removing
     * message 0 then ends polling until the next touch-down restarts it.
     */
    private Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            if (getScrollY()==lastScrollY){
                LogUtils2.logDebug("KeyLibraryTeamView-log","scrollY stop "+" scrollY ："+lastScrollY);
                if (onEndScrollListener!=null){
                    onEndScrollListener.onScrollStopped(lastScrollY);
                }
                scrollHandler.removeMessages(0);
            }
        }
    };
    private OnEndScrollListener onEndScrollListener;
    public ResponsiveScrollView(Context context) {
        this(context, null);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling starts once the view is attached to a window.
        scrollHandler.removeMessages(0);
        // Removing first keeps a single polling chain; delay 0 runs the first poll on the next
        // main-loop pass.
        scrollHandler.sendEmptyMessageDelayed(0,0);
    }

    @Override
    protected void onDetachedFromWindow() {
        scrollHandler.removeMessages(0);
        // Both the poll and any pending stop check are cancelled, so neither runs against a
        // detached view.
        scrollHandler.removeCallbacks(scrollCheckTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN restarts polling, because a finished stop check has ended it; move and
        // up events just pass through.
        if (ev.getAction()== MotionEvent.ACTION_DOWN){
            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessageDelayed(0,0);
        }
        return super.onTouchEvent(ev);
    }

    private int lastScrollY;
    /**
     * Bound to the main looper so getScrollY() is read on the UI thread. Example: offset 0 at one
     * poll and 120 at the next re-arms the stop check for 200 ms later. While the offset keeps
     * changing, each poll pushes the check back again, so it only runs after movement pauses.
     */
    private Handler scrollHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (lastScrollY!=getScrollY()){
                scrollHandler.removeCallbacks(scrollCheckTask);
                scrollHandler.postDelayed(scrollCheckTask,200);
            }
            scrollHandler.sendEmptyMessageDelayed(0,50);
            // Recorded after the comparison, so both the next poll and the stop check compare
            // against this value.
            lastScrollY=getScrollY();
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public OnEndScrollListener getOnEndScrollListener() {
        return onEndScrollListener;
    }

    public void setOnEndScrollListener(OnEndScrollListener onEndScrollListener) {
        this.onEndScrollListener = onEndScrollListener;
    }

    public interface OnEndScrollListener{
        public void onScrollStopped(int scrollY);
    }
}
