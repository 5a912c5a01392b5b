/*
 * Caches one ThreadPoolExecutor per distinct set of parameter values. Tasks whose parameter
 * objects report the same class and numbers therefore share a pool. execute and removeTask both
 * find the pool from the task's own parameters, so a removal looks only in the pool the task went
 * to. getPool is synchronized because the map is a plain HashMap.
 */
package com.zalbera.service.pool.core;

import com.zalbera.service.pool.interfaces.IPoolParameter;
import com.zalbera.service.pool.interfaces.IThreadPoolManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理：每组参数一个线程池，参数按值区分<br/>
 */
class ThreadPoolManager implements IThreadPoolManager {

	private static final IPoolParameter DEFAULT_PARAMETER = new AbstractPoolParameter() {
	};

	private final Map<String, ThreadPoolExecutor> pools = new HashMap<String, ThreadPoolExecutor>();

	private synchronized ThreadPoolExecutor getPool(IPoolParameter p) {
		if (p == null) {
			p = DEFAULT_PARAMETER;
		}
		// The key includes the class name, so two parameter classes with equal numbers still get
		// separate pools. For example, the default parameters give a key ending in
		// ":5:10:100:5000:true".
		String key = p.getClass().getName() + ":" + p.getCorePoolSize() + ":" + p.getMaximumPoolSize()
				+ ":" + p.getPoolQueueSize() + ":" + p.getKeepAliveTime() + ":" + p.isAllowCoreThreadTimeOut();
		ThreadPoolExecutor pool = pools.get(key);
		if (pool == null) {
			// When the queue is full and every maximum thread is busy, CallerRunsPolicy runs the
			// task on the submitting thread instead of rejecting it.
			pool = new ThreadPoolExecutor(p.getCorePoolSize(), p.getMaximumPoolSize(), p.getKeepAliveTime(),
					TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(p.getPoolQueueSize()),
					new ThreadPoolExecutor.CallerRunsPolicy());
			pool.allowCoreThreadTimeOut(p.isAllowCoreThreadTimeOut());
			pools.put(key, pool);
		}
		return pool;
	}

	@Override
	public <T> void execute(ServiceTask<T> task) {
		getPool(task.getPoolParameter()).execute(task);
	}

	/**
	 * 只有任务仍在队列中等待时才能移除，返回true
	 */
	@Override
	public <T> boolean removeTask(ServiceTask<T> task) {
		return getPool(task.getPoolParameter()).remove(task);
	}
}
