/*
 * Runnable base class whose tasks sort by a non-negative priority, with higher values first, so a
 * priority queue polls them first. The constructor rejects negative values with
 * IllegalArgumentException, and run simply delegates to execute.
 */
package com.dortabex.center.business.concurrent;

/**
 * 优先级的任务
 */
public abstract class PriorityTask implements Comparable, Runnable {

	private final int priority;

	@Override
	public int compareTo(Object another) {
		PriorityTask another2=(PriorityTask)another;  
	    return comparePriority(another2);  
	}

	public PriorityTask(int priority) {
		if (priority < 0)
			throw new IllegalArgumentException();
		this.priority = priority;
	}

	public int comparePriority(PriorityTask another) {
		// For example, this=5 and another=2 gives -1, so 5 sorts ahead of 2, and equal priorities
		// give 0.
		return getPriority() < another.getPriority() ? 1 : getPriority() > another.getPriority() ? -1 : 0;
	}

	@Override
	public void run() {
		execute();
	}

	public abstract void execute();

	public int getPriority() {
		return priority;
	}

}
