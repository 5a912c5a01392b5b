/*
 * Base for Runnable work that carries its own pool parameters. ServiceTask's constructor copies
 * them so the manager can choose a pool.
 */
package com.zalbera.service.pool.core;

import com.zalbera.service.pool.interfaces.IPoolParameter;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;

/**
 * 可放入线程池的任务，线程池按其参数选择<br/>
 */
public abstract class RunnableTask implements Runnable, IRunnableExecuteWork {

	private final IPoolParameter poolParameter;

	/**
	 * With no parameters, ThreadPoolManager sends this task to its default pool.
	 */
	public RunnableTask() {
		this(null);
	}

	public RunnableTask(IPoolParameter poolParameter) {
		this.poolParameter = poolParameter;
	}

	public IPoolParameter getPoolParameter() {
		return poolParameter;
	}

	@Override
	public abstract void run();
}
