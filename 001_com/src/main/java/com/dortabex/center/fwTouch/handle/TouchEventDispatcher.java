/*
 * Sits between the touch source and the listener and stretches very short taps. Held UPs are
 * stored per key in pendingUps. The pendingUps lock makes a DOWN's flush of an older held UP and
 * the delayed send of that UP mutually exclusive. As a result, a held UP is sent at most once, and
 * always before the next DOWN of the same key.
 */
package com.dortabex.center.fwTouch.handle;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 触摸事件调度器
 *
 * 核心机制：
 *   - ACTION_DOWN / MOVE → 立即分发
 *   - ACTION_UP          → 距 DOWN 不足 50ms 时，延迟到满 50ms 再分发
 *
 * 线程模型：
 *   - setListener()：任意线程可调用（volatile 保证可见性）
 *   - Handler 绑定主 Looper，延迟 UP 在主线程执行
 */
public class TouchEventDispatcher {

    /* ---- 常量 ---- */
    private static final long MIN_CLICK_INTERVAL = 50;

    /* ---- 派发接口 ---- */
    public interface TouchListener {
        void onTouchEvent(int keyCode, int action, int x, int y);
    }

    private volatile TouchListener listener;
    /**
     * Time of the last DOWN per key; the entry is removed when that key's UP is sent.
     */
    private final Map<Integer, Long> downTimes = new ConcurrentHashMap<>();
    /** 尚未派发的延迟 UP 坐标（按键码） */
    private final Map<Integer, int[]> pendingUps = new ConcurrentHashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param keyCode 按钮 ID
     * @param action  ACTION_DOWN / ACTION_MOVE / ACTION_UP
     * @param x       屏幕坐标 X
     * @param y       屏幕坐标 Y
     */
    public void dispatch(int keyCode, int action, int x, int y) {
        // Events that arrive before a listener is set are dropped, not queued.
        if (listener == null) return;

        // Action codes other than DOWN, MOVE and UP fall through every branch and are ignored.
        if (action == MotionEvent.ACTION_DOWN) {
            synchronized (pendingUps) {
                // 同一按键仍有未派发的延迟 UP 时，先派发它
                int[] pendingUp = pendingUps.remove(keyCode);
                if (pendingUp != null) dispatchUp(keyCode, MotionEvent.ACTION_UP, pendingUp[0], pendingUp[1]);
                downTimes.put(keyCode, System.currentTimeMillis());
                listener.onTouchEvent(keyCode, action, x, y);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            listener.onTouchEvent(keyCode, action, x, y);
        } else if (action == MotionEvent.ACTION_UP) {
            Long downTime = downTimes.get(keyCode);
            if (downTime != null) {
                long elapsed = System.currentTimeMillis() - downTime;
                if (elapsed < MIN_CLICK_INTERVAL) {
                    // 补齐：延迟后执行 UP
                    int[] pos = {x, y};
                    pendingUps.put(keyCode, pos);
                    // Example: an UP 20 ms after its DOWN waits 30 ms. The two-argument remove
                    // succeeds only while this exact array is still stored, so nothing is sent if
                    // a DOWN already flushed it or a later UP replaced it.
                    handler.postDelayed(() -> {
                        synchronized (pendingUps) {
                            if (pendingUps.remove(keyCode, pos)) dispatchUp(keyCode, action, x, y);
                        }
                    }, MIN_CLICK_INTERVAL - elapsed);
                } else {
                    downTimes.remove(keyCode);
                    listener.onTouchEvent(keyCode, action, x, y);
                }
            } else {
                // 无 DOWN 记录时直接派发
                listener.onTouchEvent(keyCode, action, x, y);
            }
        }
    }

    private void dispatchUp(int keyCode, int action, int x, int y) {
        downTimes.remove(keyCode);
        listener.onTouchEvent(keyCode, action, x, y);
    }

    public void setListener(TouchListener listener) { this.listener = listener; }
}
