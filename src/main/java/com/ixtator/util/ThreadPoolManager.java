package com.ixtator.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's worker threads. The pool grows as needed and takes each thread back when its task
 * ends; a UserTools task that runs a looper ends it a few seconds after its callback.
 */
public final class ThreadPoolManager {
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	private ThreadPoolManager() {
	}

	public static ExecutorService getThreadPool() {
		return threadPool;
	}
}
