package com.zalbera.service.pool.interfaces;

import com.zalbera.service.pool.core.ServiceTask;

/**
 * 线程池操作接口
 * 
 *
 */
public interface IThreadPoolManager {
	
	/**
	 * Description： 异步任务<br/>
	 * 
	 *
	 */
	<T> void execute(ServiceTask<T> task);

	/**
	 * Description： 移除任务<br/>
	 * 
	 *
	 */
	<T> boolean removeTask(ServiceTask<T> task);
	
}
