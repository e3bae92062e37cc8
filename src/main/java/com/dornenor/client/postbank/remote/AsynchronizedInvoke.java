/*
 * Wraps a cached thread pool that starts threads as tasks arrive and reuses idle ones. init must
 * run before invoke or call. invoke returns a Future, while call returns nothing. cleanup refuses
 * new work but lets already submitted tasks finish.
 */
package com.dornenor.client.postbank.remote;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台执行请求的线程池
 */
public class AsynchronizedInvoke {

	private ExecutorService executor;

	public void init() {
		executor = Executors.newCachedThreadPool();
	}

	public <V> Future<V> invoke(Callable<V> callable) {
		return executor.submit(callable);
	}

	public void call(Runnable runnable) {
		executor.execute(runnable);
	}

	public void cleanup() {
		executor.shutdown();
	}
}
