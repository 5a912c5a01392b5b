/*
 * Gives every IPoolParameter getter a default, so a subclass overrides only what differs. An empty
 * subclass yields 5 core threads, 10 maximum threads and a queue of 100.
 */
package com.zalbera.service.pool.core;

import com.zalbera.service.pool.interfaces.IPoolParameter;

/**
 * 线程池参数默认值，子类覆盖需要的项<br/>
 */
public abstract class AbstractPoolParameter implements IPoolParameter {

	@Override
	public int getCorePoolSize() {
		return 5;
	}

	@Override
	public int getMaximumPoolSize() {
		return 10;
	}

	@Override
	public int getPoolQueueSize() {
		return 100;
	}

	/** 毫秒 */
	@Override
	public long getKeepAliveTime() {
		return 5000;
	}

	@Override
	public boolean isAllowCoreThreadTimeOut() {
		return true;
	}
}
