package com.ixtator.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's worker threads. The pool is unbounded: the UserTools tasks that end in Looper.loop()
 * keep their thread for good.
 */
public final class ThreadPoolManager {
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	private ThreadPoolManager() {
	}

	public static ExecutorService getThreadPool() {
		return threadPool;
	}
}
