/*
 * FutureTask that remembers which pool parameters it should run under and offers a get that throws
 * no checked exceptions.
 */
package com.zalbera.service.pool.core;

import com.zalbera.service.pool.interfaces.IPoolParameter;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 线程池中执行的任务<br/>
 */
public class ServiceTask<T> extends FutureTask<T> implements IServiceTask<T> {

	private final IPoolParameter poolParameter;

	public ServiceTask(RunnableTask task) {
		// Runnable form: a successful run gives a result of null.
		super(task, null);
		this.poolParameter = task.getPoolParameter();
	}

	public ServiceTask(Callable<T> callable, IPoolParameter poolParameter) {
		super(callable);
		this.poolParameter = poolParameter;
	}

	public IPoolParameter getPoolParameter() {
		return poolParameter;
	}

	@Override
	public T get() {
		try {
			return super.get();
		} catch (Exception e) {
			return null;
		}
	}
}
