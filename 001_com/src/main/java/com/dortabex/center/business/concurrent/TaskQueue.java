package com.dortabex.center.business.concurrent;

/**
 * The background queue that ResponseCache holds; nothing is queued on it.
 */
public class TaskQueue {
}
