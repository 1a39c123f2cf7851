/*
 * Lazily builds one shared ThreadPoolExecutor sized from the CPU count. It uses a bounded queue of
 * 128, numbered thread names, and a rejection handler that drops overflow tasks without any signal
 * to the caller.
 */
package com.dortabex.center.business.concurrent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

	/** 共享线程池 */
	private static ThreadPoolExecutor pool;

	/** 手机CPU数目 */
	private static int cpuCount = Runtime.getRuntime().availableProcessors();

	/** 核心线程数 */
	private static int corePoolSize = cpuCount * 2 + 1;

	/** 最大线程数 */
	private static int maxPoolSize = cpuCount * 4 + 1;

	/** 非核心线程闲置时的超时时长（分钟） */
	private static int keepAliveTime = cpuCount * 2 + 1;

	/** 单例模式 */
	public static ThreadPoolExecutor getPool() {
		if (pool == null) {
			synchronized (ThreadPools.class) {
				if (pool == null) {
					// With 4 CPUs this gives 9 core threads, 17 maximum and a 9-minute idle
					// timeout. Threads beyond the core start only once the 128-slot queue is full,
					// and a task arriving when 17 are running and 128 are queued is dropped.
					pool = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
							keepAliveTime, TimeUnit.MINUTES,
							new ArrayBlockingQueue<Runnable>(128), // 缓冲队列
																	// BlockingQueue：阻塞队列。ABQ是一个有界限的阻塞队列
							new NamedThreadFactory(), // 线程工厂
							new SilentRejectHandler()); // 拒绝策略：静默丢弃
				}
			}
		}
		return pool;
	}

	private static class SilentRejectHandler implements
			RejectedExecutionHandler {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// 被拒绝的任务直接丢弃
		}
	}

	private static class NamedThreadFactory implements ThreadFactory {
		private AtomicInteger threadCount = new AtomicInteger(0);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			// Names run ThreadPools1, ThreadPools2 and so on, and the atomic counter keeps them
			// distinct when threads are created concurrently.
			thread.setName(ThreadPools.class.getSimpleName() + threadCount.addAndGet(1));
			return thread;
		}
	}
}
