/*
 * Fixed thread-pool sizing for HTTP tasks: 5 core threads, a queue of 5 and at most 15 threads.
 * One shared instance comes from SingletonFactory.
 */
package com.zalbera.service.net.http.core.entity;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.pool.core.AbstractPoolParameter;

/**
 * 线程池参数类
 */
public class HttpPoolParameter extends AbstractPoolParameter {

	@Override
	public int getCorePoolSize() {
		return 5;
	}

	@Override
	public int getPoolQueueSize() {
		return 5;
	}

	@Override
	public int getMaximumPoolSize() {
		return 15;
	}

	public static HttpPoolParameter getInstance(){
		return SingletonFactory.getInstance(HttpPoolParameter.class);
	}
}
