/*
 * Returns the shared IProcessService by asking SingletonFactory for a ProcessServiceImpl built
 * through its constructor that takes a Context.
 */
package com.zalbera.service.process;

import android.content.Context;

import com.zalbera.service.base.SingletonFactory;

/**
 * Description: 生成IProcessService的工厂类 <br/>
 * 
 *
 */
public class ProcessServiceFactory {
	
	/**
	 * Description: 通过工厂获得Serivce(单例)<br/>
	 *
	 */
	public static IProcessService getProcessService(Context context) {

		return SingletonFactory.getInstance(ProcessServiceImpl.class, new Class[]{Context.class}, new Object[]{context});
	}
}
