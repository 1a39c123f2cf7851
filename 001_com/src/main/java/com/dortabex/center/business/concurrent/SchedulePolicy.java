/*
 * Names two run orders for queued tasks, newest-first or oldest-first; it has no behavior.
 */
package com.dortabex.center.business.concurrent;

public enum SchedulePolicy {

	LastInFirstRun(),

	FirstInFistRun()
}
