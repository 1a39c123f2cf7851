/*
 * Runs repeating callbacks on the main thread, keyed by an integer id, through a static list of
 * TimedTask objects. schedule builds and starts a task only when its id is not already registered.
 * cancel removes the task's pending Handler post, disables it and drops it from the list. Each
 * task posts itself again every interval until cancelled; fixRate only decides whether the first
 * callback fires at once or after one interval.
 */
package com.dortabex.center.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TimedTaskManager {
    private static List<TimedTask> tasks = new ArrayList<>();
    /**
     * A duplicate id is ignored, so the earlier task keeps its callback and interval.
     */
    public static void schedule(int id, TaskCallback task, int intervalMs, boolean fixRate) {
        if(!taskExists(id)) {
            TimedTask t = new TimedTask.Builder()
                    .setId(id)
                    .setInterval(intervalMs)
                    .setCallback(task)
                    .setRepeat(fixRate)
                    .build();
            tasks.add(t);
        }
    }

    public static void cancel(int id) {
        if(taskExists(id)){
            for (int i = 0; i < tasks.size(); i++) {
                TimedTask t = tasks.get(i);
                if(id == t.getId()) {
                    // Clearing enabled as well as removing the runnable stops a tick posted after
                    // removeCallbacks, such as the one posted again when cancel is called from
                    // inside the callback itself.
                    t.getHandler().removeCallbacks(t.getRunnable());
                    t.setEnabled(false);
                    tasks.remove(t);
                    break;
                }
            }
        }
    }

    private static boolean taskExists(int id) {
        boolean exists = false;
        for (int i = 0; i < tasks.size(); i++) {
            TimedTask t = tasks.get(i);
            if(t.getId() == id) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public static class TimedTask {
        private int id;
        private int interval;
        private Handler handler;
        private Runnable tickRunnable;
        private boolean repeat;
        private TaskCallback callback;
        private boolean enabled;
        private boolean firstRun;

        /**
         * Calls tick() at the end of construction, so the task starts as soon as the Builder
         * builds it, before schedule adds it to the list.
         */
        public TimedTask(int id, int interval, TaskCallback task, boolean fixRate) {
            this.handler = new Handler(Looper.getMainLooper());
            this.enabled = true;
            this.tickRunnable = new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            };
            this.firstRun = true;
            this.id = id;
            this.interval = interval;
            this.callback = task;
            this.repeat = fixRate;
            tick();
        }

        public int getId() {
            return id;
        }

        public Handler getHandler() {
            return handler;
        }

        public Runnable getRunnable() {
            return tickRunnable;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * With repeat true, the callback runs on every tick, including the first; with repeat
         * false, the first tick only sets firstRun to false. Either way the runnable is posted
         * again after interval ms. Example: with interval 1000 and repeat false, callbacks come at
         * 1 s, 2 s and 3 s; repeat true adds one at 0 s.
         */
        public void tick() {
            if(enabled) {
                if (repeat) {
                    if (callback != null) {
                        callback.onTimeout();
                    }
                } else {
                    if (!firstRun) {
                        if (callback != null) {
                            callback.onTimeout();
                        }
                    }
                }

                firstRun = false;
                handler.postDelayed(tickRunnable, interval);
            }
        }

        public static final class Builder {
            private int id;
            private int interval;
            private boolean repeat;
            private TaskCallback callback;

            public Builder setId(int id) {
                this.id = id;
                return this;
            }

            public Builder setInterval(int interval) {
                this.interval = interval;
                return this;
            }

            public Builder setCallback(TaskCallback callback) {
                this.callback = callback;
                return this;
            }

            public Builder setRepeat(boolean repeat) {
                this.repeat = repeat;
                return this;
            }

            /**
             * The Builder's defaults are id 0, interval 0, repeat false and a null callback; tick
             * checks the callback for null before calling it.
             */
            public TimedTask build() {
                return new TimedTask(id, interval, callback, repeat);
            }
        }
    }

    public interface TaskCallback{
        void onTimeout();
    }

}
