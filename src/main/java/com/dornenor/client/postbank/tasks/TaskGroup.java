/*
 * Collects the futures of requests started in parallel; run() blocks on each in the order added
 * until every one has finished.
 */
package com.dornenor.client.postbank.tasks;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.dornenor.client.postbank.util.CollectionUtil;

/**
 * 一组并行请求：run() 等待全部完成
 */
public class TaskGroup implements Runnable {

	private List<Future<?>> futures = CollectionUtil.newArrayList();

	public void addFuture(Future<?> future) {
		futures.add(future);
	}

	public List<Future<?>> getFutures() {
		return futures;
	}

	@Override
	public void run() {
		for (Future<?> future : futures) {
			try {
				// Interruption stops waiting at once and leaves later futures unchecked; a task
				// that threw is only printed, and waiting goes on with the next.
				future.get();
			} catch (InterruptedException e) {
				return;
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}
}
