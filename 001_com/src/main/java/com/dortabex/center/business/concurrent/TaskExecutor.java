package com.dortabex.center.business.concurrent;

/**
 * The background queue that DiskCache holds; nothing is queued on it.
 */
public class TaskExecutor {
}
