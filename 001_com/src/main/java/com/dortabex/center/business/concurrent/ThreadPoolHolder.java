/*
 * Lazily builds one shared ThreadPoolExecutor sized from the processor count and hands it to every
 * caller. The field is volatile and is checked twice, the second time while holding the class
 * lock, so only one pool is created even when several threads ask at once. Pool threads are named
 * from the class's simple name plus a running number. Tasks that arrive when the queue is full and
 * all threads up to the maximum are busy are dropped without any error.
 */
package com.dortabex.center.business.concurrent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolHolder {

    private static volatile ThreadPoolExecutor executor;

    private static int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * 2N+1
     */
    private static int corePoolSize = cpuCount*2+1;

    /**
     * 4N+1
     */
    private static int maxPoolSize = cpuCount*4+1;

    /**
     * 空闲线程的超时时间（分钟），2N+1
     */
    private static int keepAliveMinutes = cpuCount*2+1;

    public static ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            synchronized (ThreadPoolHolder.class) {
                if (executor == null) {
                    // With 4 processors this gives 9 core threads, 17 at most and a 9-minute idle
                    // timeout; threads beyond the core 9 start only after the 128-slot queue is
                    // full.
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMinutes, TimeUnit.MINUTES,
                            new ArrayBlockingQueue<Runnable>(128), new NamedThreadFactory(), new DiscardHandler());
                }
            }
        }
        return executor;
    }

    /**
     * 生成的线程名由本类的简单类名加序号组成*/

    private static class NamedThreadFactory implements ThreadFactory  {
        private AtomicInteger threadCounter= new AtomicInteger(0);
        @Override
        public Thread newThread(Runnable runnable) {
            Thread newThread = new Thread(runnable);
            // addAndGet runs before the name is built, so the first thread is named
            // ThreadPoolHolder1, the second ThreadPoolHolder2, and so on.
            newThread.setName(ThreadPoolHolder.class.getSimpleName()+threadCounter.addAndGet(1));
            return newThread;
        }
    }

    /**
     * Rejected tasks are neither run nor reported, so callers cannot tell a dropped task from one
     * that is still queued.
     */
    private static class DiscardHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            // do nothing
            return;
        }
    }



}
