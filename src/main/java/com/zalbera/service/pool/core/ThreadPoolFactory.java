/*
 * Holds one ThreadPoolManager, created when the class loads, and hands it out only through the
 * IThreadPoolManager interface.
 */
package com.zalbera.service.pool.core;

import com.zalbera.service.pool.interfaces.IThreadPoolManager;

/**
 * 线程池管理工厂，进程内唯一(不放入SingletonFactory，注销时不会被清除)<br/>
 */
public class ThreadPoolFactory {

	private static final IThreadPoolManager MANAGER = new ThreadPoolManager();

	public static IThreadPoolManager getIThreadPoolManager() {
		return MANAGER;
	}
}
