/*
 * Runs background work on one shared cached thread pool and returns an IServiceTask to wait on or
 * cancel. A void work item is wrapped in a callable that returns null, so both overloads go
 * through the same path.
 */
package com.zalbera.service.pool;

import com.zalbera.service.pool.core.IServiceTask;
import com.zalbera.service.pool.core.ServiceTask;
import com.zalbera.service.pool.interfaces.ICallableExecuteWork;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行工具。不使用Logger：Logger的静态块在设置级别前调用这里。<br/>
 */
public class ThreadUtil {

	/**
	 * A cached pool starts a new thread whenever none is idle, so tasks here are never queued
	 * behind one another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static IServiceTask<Void> execute(final IRunnableExecuteWork work) {
		return execute(new ICallableExecuteWork<Void>() {
			@Override
			public Void run() {
				work.run();
				return null;
			}
		});
	}

	public static <T> IServiceTask<T> execute(final ICallableExecuteWork<T> work) {
		ServiceTask<T> task = new ServiceTask<T>(new Callable<T>() {
			@Override
			public T call() {
				return work.run();
			}
		}, null);
		EXECUTOR.execute(task);
		return task;
	}

	public static void sleepCurrentThread(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Catching the exception clears the interrupt flag, so it is set again here for
			// callers further up to see.
			Thread.currentThread().interrupt();
		}
	}
}
