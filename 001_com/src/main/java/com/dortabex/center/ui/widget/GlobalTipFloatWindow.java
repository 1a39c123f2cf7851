/*
 * Shows one tip window at a time across the top of the screen and queues the rest. When no tip
 * view is on screen, showTip builds a WindowTipView on the UI thread, adds it to the
 * WindowManager, slides it in and schedules hideTipRunnable five seconds later; otherwise it
 * queues the event and count in tipQueue. hideTipRunnable slides the view out and, after the
 * view's animation duration, calls dismissCurrentTip. That method removes the view and shows the
 * next queued tip. The tipView field is the shared state that decides between showing and
 * queueing.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 顶部浮动消息框
 */
public class GlobalTipFloatWindow {
    private static final GlobalTipFloatWindow instance = new GlobalTipFloatWindow();
    private WindowTipView tipView;
    private WindowManager windowManager = null;
    /**
     * First-in first-out store of tips that arrive while another tip is on screen.
     */
    public static Queue<Tips> tipQueue = new LinkedList<>();

    private Handler handler = new Handler();

    private GlobalTipFloatWindow() {
        windowManager = (WindowManager) ZApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            // The slide-out runs first, and removal is delayed by the view's own animation
            // duration so the view is not taken away mid-animation.
            tipView.slideAnimate(false);

            // 延迟派发，移除操作、显示新的操作
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    dismissCurrentTip();
                }
            }, tipView.getAnimDuration());
        }
    };

    private void showTip(final String event, final int count, boolean isFirstHand) {
        // With isFirstHand false the tip is dropped, neither shown nor queued.
        if (!isFirstHand) {
            return;
        }

        // A non-null tipView means a tip is currently displayed, so the new one waits its turn.
        if (tipView != null) {
            enqueueTip(event, count);
            Log.d("mWindomToastView-log", "2222");
        } else if (tipView == null) {
            try {
                ZApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                        tipView = new WindowTipView(ZApplication.getAppContext());
                        tipView.setEventText(event);
                        tipView.setCountText(count);

                        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                        wmParams.format = PixelFormat.TRANSLUCENT;
                        wmParams.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        // The window spans the full width and takes its height from the px220
                        // dimension resource, pinned to the top by the gravity below.
                        wmParams.height = ZApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.px220);
                        wmParams.gravity = Gravity.TOP;

                        windowManager.addView(tipView, wmParams);

                        Log.d("mWindomToastView-log", "1111");

                        // 动画
                        tipView.slideAnimate(true);
                        // Each tip stays fully shown for 5000 ms before the hide sequence starts.
                        handler.postDelayed(hideTipRunnable, 5000L);
                    }
                });
            } catch (Exception e) {
                Log.d("mWindomToastView-log", "4444" + e.getMessage());
                // Clears any half-added view so the next call takes the create path again.
                if (tipView != null) {
                    windowManager.removeView(tipView);
                    tipView = null;
                }
                e.printStackTrace();
            }
        }
    }

    private void dismissCurrentTip() {
        if (tipView != null) {
            windowManager.removeView(tipView);
            tipView = null;
            // Because tipView is now null, the recursive showTip creates a fresh window; for three
            // tips arriving together, the first shows, the other two queue and appear one after
            // another.
            if (!tipQueue.isEmpty()) {
                Tips tips = tipQueue.poll();
                showTip(tips.getEvent(), tips.getCount(), true);
            }
        }
    }

    public static class Tips implements Serializable {

        private String event;
        private int count;

        public Tips(String event, int count) {
            this.event = event;
            this.count = count;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private void enqueueTip(String event, int count) {
        tipQueue.offer(new Tips(event, count));
    }
}
