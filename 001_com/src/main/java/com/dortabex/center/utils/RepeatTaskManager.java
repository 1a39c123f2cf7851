/*
 * Keeps a static list of repeating tasks keyed by integer id. schedule builds a RepeatTask through
 * its Builder only when the id is not already present. The constructor starts ticking at once, and
 * each tick may call the callback and then reposts itself on a main-looper Handler after
 * intervalMs. cancel drops the pending post, disables the task and removes it from the list, so
 * the same id can then be scheduled again.
 */
package com.dortabex.center.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RepeatTaskManager {
    private static List<RepeatTask> tasks = new ArrayList<>();

    /**
     * A duplicate id is ignored silently, and the existing task keeps its original callback and
     * interval.
     */
    public static void schedule(int id, TickCallback callback, int intervalMs, boolean immediate) {
        boolean has = hasTask(id);
        if (!has) {
            RepeatTask task = new RepeatTask.Builder()
                    .setId(id)
                    .setInterval(intervalMs)
                    .setCallback(callback)
                    .setImmediate(immediate)
                    .build();
            // By this point the task has already run its first tick and posted the next one,
            // because build() calls the constructor, which calls tick().
            tasks.add(task);
        }
    }

    public static void cancel(int id) {
        boolean has = hasTask(id);
        if (has) {
            // The loop stops at the first match, and break exits right after remove, so indices
            // shifted by the removal are never visited.
            for (int i = 0; i < tasks.size(); i++) {
                RepeatTask task = tasks.get(i);
                if (id == task.getId()) {
                    // removeCallbacks drops the queued tick, and setting enabled to false makes
                    // any tick that still runs return before it reposts.
                    task.getHandler().removeCallbacks(task.getTickRunnable());
                    task.setEnabled(false);
                    tasks.remove(task);
                    break;
                }
            }
        }
    }

    private static boolean hasTask(int id) {
        boolean has = false;
        for (int i = 0; i < tasks.size(); i++) {
            RepeatTask task = tasks.get(i);
            if (task.getId() == id) {
                has = true;
                break;
            }
        }
        return has;
    }

    public static class RepeatTask {
        private int id;
        private int intervalMs;
        private TickCallback callback;
        /**
         * Posted ticks run on the main thread, but the first tick runs on whichever thread builds
         * the task.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private boolean enabled = true;
        private boolean immediate;
        /**
         * One runnable instance is reused for every post so that removeCallbacks in cancel can
         * match it.
         */
        private Runnable tickRunnable = new Runnable() {

            @Override
            public void run() {
                tick();
            }
        };
        /**
         * Lets tick skip the callback once when immediate is false.
         */
        private boolean firstRun = true;

        public RepeatTask(int id, int intervalMs, TickCallback callback, boolean immediate) {
            this.id = id;
            this.intervalMs = intervalMs;
            this.callback = callback;
            this.immediate = immediate;
            // A built task is already live here, and there is no separate start call.
            tick();
        }

        public int getId() {
            return id;
        }

        public Handler getHandler() {
            return handler;
        }

        public Runnable getTickRunnable() {
            return tickRunnable;
        }

        public void setEnabled(boolean val) {
            enabled = val;
        }

        /**
         * With immediate false and an interval of 1000 ms, the constructor's tick skips the
         * callback and posts. The callback then fires after 1000 ms and every 1000 ms after that.
         * With immediate true, it also fires during construction.
         */
        public void tick() {
            if (!enabled) {
                return;
            }
            if (immediate) {
                if (callback != null) {
                    callback.onTick();
                }
            } else {
                if (!firstRun) {
                    if (callback != null) {
                        callback.onTick();
                    }
                }
            }
            // Cleared after the first call, so every later tick fires the callback.
            firstRun = false;

            // The repost happens after the callback, so the period is intervalMs plus the
            // callback's run time, and a zero interval reposts at once.
            handler.postDelayed(tickRunnable, intervalMs);
        }

        /**
         * Unset fields keep Java defaults: id 0, interval 0, a null callback and immediate false.
         * A null callback gives a task that keeps ticking without calling anything.
         */
        public static final class Builder {
            private int id;
            private int interval;
            private TickCallback callback;
            private boolean immediate;

            public Builder setId(int id) {
                this.id = id;
                return this;
            }

            public Builder setInterval(int interval) {
                this.interval = interval;
                return this;
            }

            public Builder setCallback(TickCallback callback) {
                this.callback = callback;
                return this;
            }

            public Builder setImmediate(boolean immediate) {
                this.immediate = immediate;
                return this;
            }

            public RepeatTask build() {
                return new RepeatTask(id, interval, callback, immediate);
            }
        }
    }

    public interface TickCallback {
        void onTick();
    }
}
