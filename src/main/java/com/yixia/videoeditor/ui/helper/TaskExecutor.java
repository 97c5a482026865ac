/*
 * Holds one shared thread pool behind a lazily created singleton; shutdown stops the pool and
 * clears the instance, so the next getInstance builds a fresh one.
 */
package com.yixia.videoeditor.ui.helper;

import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	private static TaskExecutor instance = null;

	private final int corePoolSize = 3;

	private final int maxPoolSize = 3;

	private LinkedHashMap<String, Object> cache = new LinkedHashMap<String, Object>();

	private ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(
			corePoolSize);

	/**
	 * Three fixed threads and a queue of three; when both are full, the oldest queued task is
	 * dropped to make room for the new one.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize,
			maxPoolSize, 0, TimeUnit.MILLISECONDS, queue,
			new ThreadPoolExecutor.DiscardOldestPolicy());

	private TaskExecutor() {

	}

	public static TaskExecutor getInstance() {
		if (instance == null) {
			synchronized (TaskExecutor.class) {
				if (instance == null) {
					instance = new TaskExecutor();
				}
			}
		}
		return instance;
	}

	public void shutdown() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
			instance = null;
		}
	}

}
