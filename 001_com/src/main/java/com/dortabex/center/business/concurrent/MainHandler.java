/*
 * Lazily creates one Handler bound to the main looper and returns it on later calls, with the
 * creation guarded by a lock on the class.
 */
package com.dortabex.center.business.concurrent;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

	/** 主线程消息处理器 */
	public static Handler handler;

	public static Handler getHandler() {
		if (handler == null) {
			synchronized (MainHandler.class) {
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return handler;
	}
}
