package com.zalbera.service.pool.interfaces;

/**
 * 线程池参数实现接口类<br/>
 * 
 *
 */
public interface IPoolParameter {
	
	/**
	 * Description:获取核心线程数目 <br/>
	 * 
	 *
	 */
	int getCorePoolSize();
	
	/**
	 * Description:获取最大线程数目 <br/>
	 * 
	 *
	 */
	int getMaximumPoolSize();
	
	/**
	 * Description:线程池中的任务队列的最大容量 <br/>
	 * 
	 *
	 */
	int getPoolQueueSize();
	
	/**
	 * Description:多余的空闲存活时间 <br/>
	 * 
	 *
	 */
	long getKeepAliveTime();
	
	
	/**
	 * Description:是否允许(空闲)核心线程存活时间 <br/>
	 * 
	 *
	 */
	boolean isAllowCoreThreadTimeOut ();
	
}
