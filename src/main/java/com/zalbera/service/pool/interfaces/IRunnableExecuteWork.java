package com.zalbera.service.pool.interfaces;

/**
 * 
 * Description:定时器任务接口 <br/>
 * 
 *
 */
public interface IRunnableExecuteWork {
	/**
	 * Description:实际执行的方法 <br/>
	 * 
	 *
	 */
	public void run();
}
