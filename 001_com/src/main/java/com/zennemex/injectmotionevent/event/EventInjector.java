package com.zennemex.injectmotionevent.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.zennemex.injectmotionevent.action.TouchAction;
import com.zennemex.injectmotionevent.bean.Touch;
import com.zennemex.injectmotionevent.core.KeyDispatcher;
import com.zennemex.injectmotionevent.inject.TouchInjector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Times the touches of the key mapping. Each key code is one pointer with its own queue: a touch
 * posted for a code goes out after the ones already waiting for it, so a down, its moves and its
 * up keep their order and spacing. Touches go to the Touch sink, the phone's injector unless the
 * app has handed in its own (CommandDispatcher.sendTouch).
 */
public class EventInjector {
    private static final EventInjector instance = new EventInjector();

    private final Handler handler;
    private final SparseArray<List<Pending>> pending = new SparseArray<>();
    private final SparseArray<Long> tails = new SparseArray<>();
    private volatile Touch touch;

    private static class Pending {
        final TouchAction action;
        // 1: a key press held back while a combination may still form; it runs the key's function
        final int type;

        Pending(TouchAction action, int type) {
            this.action = action;
            this.type = type;
        }
    }

    public static EventInjector getInstance() {
        return instance;
    }

    private EventInjector() {
        HandlerThread thread = new HandlerThread("EventInjector");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Pending p = (Pending) msg.obj;
                synchronized (EventInjector.this) {
                    List<Pending> list = pending.get(msg.what);
                    if (list == null || !list.remove(p)) {
                        return;
                    }
                }
                if (p.type == 1) {
                    KeyDispatcher.getInstance().handleMultiKeyRelease(p.action.keycode - 3000, p.action.kind);
                } else {
                    deliver(p.action);
                }
            }
        };
    }

    public void setTouch(Touch touch) {
        this.touch = touch;
    }

    private void deliver(TouchAction action) {
        Touch sink = touch;
        if (sink == null) {
            TouchInjector.getInstance().enqueueAction(action);
        } else if (action.kind == 0) {
            sink.down(action.keycode, action.x, action.y);
        } else if (action.kind == 1) {
            sink.up(action.keycode);
        } else {
            sink.move(action.keycode, action.x, action.y);
        }
    }

    private synchronized void schedule(int code, int action, float x, float y, long when, int type) {
        long now = SystemClock.uptimeMillis();
        Long tail = tails.get(code);
        if (tail != null && tail > when) {
            when = tail;
        }
        if (when < now) {
            when = now;
        }
        tails.put(code, when);
        Pending p = new Pending(new TouchAction(code, action, x, y, false), type);
        List<Pending> list = pending.get(code);
        if (list == null) {
            list = new ArrayList<>();
            pending.put(code, list);
        }
        list.add(p);
        handler.sendMessageAtTime(Message.obtain(handler, code, p), when);
    }

    private long queueEnd(int code) {
        Long tail = tails.get(code);
        long now = SystemClock.uptimeMillis();
        return tail == null || tail < now ? now : tail;
    }

    /**
     * Right after the touches already waiting for this code.
     */
    public void postTouch(int code, int action, float x, float y) {
        postTouchDelayed(code, action, x, y, 0);
    }

    /**
     * delay ms after the touches already waiting for this code (or after now).
     */
    public synchronized void postTouchDelayed(int code, int action, float x, float y, long delay) {
        schedule(code, action, x, y, queueEnd(code) + delay, 0);
    }

    /**
     * delay ms from now, but at least spacing ms after the touch waiting last for this code.
     */
    public synchronized void postTouchSpaced(int code, int action, float x, float y, long spacing, long delay) {
        Long tail = tails.get(code);
        long when = SystemClock.uptimeMillis() + delay;
        if (tail != null && tail + spacing > when) {
            when = tail + spacing;
        }
        schedule(code, action, x, y, when, 0);
    }

    /**
     * Like postTouchDelayed; type 1 holds back the press (0) or release (1) of key code - 3000
     * instead of a touch.
     */
    public synchronized void postTouchEvent(int code, int action, float x, float y, long delay, int type) {
        schedule(code, action, x, y, queueEnd(code) + delay, type);
    }

    /**
     * Drops every touch still waiting for this code. True when there was one.
     */
    public synchronized boolean cancelCode(int code) {
        List<Pending> list = pending.get(code);
        tails.remove(code);
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (Pending p : list) {
            handler.removeMessages(code, p);
        }
        list.clear();
        return true;
    }

    /**
     * Drops the touches of this kind (0 down, 1 up, 2 move) still waiting for this code.
     */
    public synchronized void removeTouch(int code, int action, float x, float y) {
        List<Pending> list = pending.get(code);
        if (list == null) {
            return;
        }
        Iterator<Pending> it = list.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (p.type == 0 && p.action.kind == action) {
                handler.removeMessages(code, p);
                it.remove();
            }
        }
    }

    /**
     * At once, outside the queues.
     */
    public void injectTouch(int code, int action, float x, float y) {
        deliver(new TouchAction(code, action, x, y, false));
    }

    /**
     * At once, at the given screen point, without the notch offset.
     */
    public void injectTouchFlagged(int code, int action, float x, float y) {
        deliver(new TouchAction(code, action, x, y, true));
    }
}
