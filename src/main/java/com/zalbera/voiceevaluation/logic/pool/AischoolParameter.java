/*
 * Supplies thread-pool sizing as an IPoolParameter, with one cached object per pool type. Each
 * getter forwards to the ThreadPoolParamter obtained for that type. getInstance is the only way to
 * build one, so asking twice for the same type returns the same object.
 */
package com.zalbera.voiceevaluation.logic.pool;

import com.zalbera.service.pool.interfaces.IPoolParameter;

import java.util.HashMap;
import java.util.Map;

public class AischoolParameter implements IPoolParameter{
	/**
	 * Cache keyed by the decimal text of the type, so type 6 is stored under "6". It is read and
	 * written only inside the synchronized getInstance.
	 */
	private static  Map<String, IPoolParameter> poolParameterMap= new HashMap<String, IPoolParameter>();
	private ThreadPoolParamter threadPoolParamter;
	
	private AischoolParameter(int type){
		threadPoolParamter = ThreadPoolParamter.getInstance(type);
	}
	
	@Override
	public int getCorePoolSize() {
		return threadPoolParamter.getCorePoolSize();
	}

	@Override
	public int getMaximumPoolSize() {
		return threadPoolParamter.getMaximumPoolSize();
	}

	@Override
	public long getKeepAliveTime() {
		return threadPoolParamter.getKeepAliveTime();
	}

	@Override
	public int getPoolQueueSize() {
		return threadPoolParamter.getPoolQueueSize();
	}

	@Override
	public boolean isAllowCoreThreadTimeOut() {
		return threadPoolParamter.isAllowCoreThreadTimeOut();
	}
	
	public static synchronized IPoolParameter getInstance(int type){
		IPoolParameter result = poolParameterMap.get(String.valueOf(type));
		if (result == null) {
			result = new AischoolParameter(type);
			poolParameterMap.put(String.valueOf(type), result);
		}
		return result;
	}
}
