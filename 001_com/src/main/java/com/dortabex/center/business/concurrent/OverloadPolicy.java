/*
 * Names five ways to handle a full task queue; it defines no behavior itself.
 */
package com.dortabex.center.business.concurrent;

public enum OverloadPolicy {

	DiscardNewTaskInQueue,

	DiscardOldTaskInQueue,

	DiscardCurrentTask,

	CallerRuns,

	ThrowExecption
}
