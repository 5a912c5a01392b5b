/*
 * Callback contract that is handed a Throwable to handle.
 */
package com.zalbera.service.exception;

/**
 * 描述：异常回调接口
 */
public interface ExceptionListener {
	
	public void handleException(Throwable ex);
}
