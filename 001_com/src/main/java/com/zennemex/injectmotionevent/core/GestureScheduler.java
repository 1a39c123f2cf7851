package com.zennemex.injectmotionevent.core;

import android.os.Message;
import android.util.SparseArray;

import com.zennemex.injectmotionevent.bean.Gesture;
import com.zennemex.injectmotionevent.bean.GesturePoint;
import com.zennemex.injectmotionevent.bean.NormalKey;
import com.zennemex.injectmotionevent.event.EventInjector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plays the recorded gesture of a mode 3 key: pressing the key starts it after gestureDelay ms,
 * step by step at the recorded times, again every cycleInterval ms while the key is held when
 * that is set; releasing the key stops it and lifts its fingers. The steps run on
 * EventDispatcher's handler, one message per step (what = key code, arg1 = step).
 */
public class GestureScheduler {
    private static final GestureScheduler instance = new GestureScheduler();
    // finger n of a gesture (n > 0) is the key code plus n times this
    private static final int POINTER_STRIDE = 100000;

    private final SparseArray<GestureTask> tasks = new SparseArray<>();

    public static class GestureTask {
        final int keycode;
        final List<Gesture> steps;
        final int cycleInterval;
        final List<Integer> down = new ArrayList<>();
        volatile boolean active = true;

        GestureTask(int keycode, List<Gesture> steps, int cycleInterval) {
            this.keycode = keycode;
            this.steps = steps;
            this.cycleInterval = cycleInterval;
        }
    }

    public static GestureScheduler getInstance() {
        return instance;
    }

    public void triggerMultiFunction(int keycode, int action, NormalKey.MultiFunctionKey key) {
        trigger(keycode, action, key.gestureList, key.cycleInterval, key.gestureDelay);
    }

    public void triggerCopyKey(int keycode, int action, NormalKey.CopyNormalKey key) {
        trigger(keycode, action, key.gestureList, key.cycleInterval, key.gestureDelay);
    }

    private synchronized void trigger(int keycode, int action, List<Gesture> gestures, int cycleInterval, int delay) {
        stop(keycode);
        if (action != 0 || gestures == null || gestures.isEmpty()) {
            return;
        }
        List<Gesture> steps = new ArrayList<>(gestures);
        Collections.sort(steps, new Comparator<Gesture>() {
            @Override
            public int compare(Gesture a, Gesture b) {
                return Long.compare(a.time, b.time);
            }
        });
        GestureTask task = new GestureTask(keycode, steps, cycleInterval);
        tasks.put(keycode, task);
        post(task, 0, delay);
    }

    private void post(GestureTask task, int step, long delay) {
        Message msg = Message.obtain(EventDispatcher.getInstance().handler, task.keycode, step, 0, task);
        EventDispatcher.getInstance().handler.sendMessageDelayed(msg, delay);
    }

    private void stop(int keycode) {
        GestureTask task = tasks.get(keycode);
        if (task == null) {
            return;
        }
        tasks.remove(keycode);
        task.active = false;
        EventDispatcher.getInstance().handler.removeMessages(keycode, task);
        synchronized (task) {
            for (int code : task.down) {
                EventInjector.getInstance().postTouch(code, 1, 0, 0);
            }
            task.down.clear();
        }
    }

    public void scheduleStep(int keycode, GestureTask task, int step) {
        if (!task.active) {
            return;
        }
        Gesture gesture = task.steps.get(step);
        if (gesture.gesturePositionList != null) {
            synchronized (task) {
                for (GesturePoint point : gesture.gesturePositionList) {
                    int code = keycode + point.sid * POINTER_STRIDE;
                    EventInjector.getInstance().postTouch(code, gesture.action, point.x, point.y);
                    if (gesture.action == 1) {
                        task.down.remove(Integer.valueOf(code));
                    } else if (gesture.action == 0 && !task.down.contains(code)) {
                        task.down.add(code);
                    }
                }
            }
        }
        if (step + 1 < task.steps.size()) {
            post(task, step + 1, task.steps.get(step + 1).time - gesture.time);
        } else if (task.cycleInterval > 0) {
            post(task, 0, task.cycleInterval);
        } else {
            synchronized (this) {
                if (tasks.get(keycode) == task) {
                    tasks.remove(keycode);
                }
            }
        }
    }
}
