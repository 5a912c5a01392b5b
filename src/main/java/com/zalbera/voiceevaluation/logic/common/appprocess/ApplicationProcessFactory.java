/*
 * Returns the shared IApplicationProcess, the ApplicationProcessImpl instance kept by
 * SingletonFactory, so callers depend only on the interface.
 */
package com.zalbera.voiceevaluation.logic.common.appprocess;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.voiceevaluation.logic.common.appprocess.interfaces.IApplicationProcess;
import com.zalbera.voiceevaluation.logic.common.appprocess.manager.ApplicationProcessImpl;

/**
 * 应用的进程工厂类
 */
public class ApplicationProcessFactory {
	
	public static IApplicationProcess getIApplicationProcess() {
		return SingletonFactory.getInstance(ApplicationProcessImpl.class); 
	}

}
