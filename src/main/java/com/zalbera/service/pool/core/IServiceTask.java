/*
 * Narrow view of a pending task: callers can wait for the result, cancel it, or poll for
 * completion.
 */
package com.zalbera.service.pool.core;

/**
 * 异步任务句柄，与Future相同，但get不抛出受检异常<br/>
 */
public interface IServiceTask<T> {

	/**
	 * Description:等待任务结束并返回结果，失败或取消时返回null <br/>
	 */
	T get();

	boolean cancel(boolean mayInterruptIfRunning);

	boolean isDone();
}
