/*
 * Runs tasks on one shared cached pool, which reuses idle threads and adds threads on demand.
 */
package com.bralanor.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
	static ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}

}
