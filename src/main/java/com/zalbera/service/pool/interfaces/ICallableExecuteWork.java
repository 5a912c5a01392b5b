package com.zalbera.service.pool.interfaces;

/**
 * 
 * Description:可执行接口 <br/>
 * 
 *
 */
public interface ICallableExecuteWork<T> {
	/**
	 * Description:实际执行的方法 <br/>
	 * 
	 *
	 */
	T run();
}
