/*
 * Log-specific subtype of ServiceException whose constructors pass error code, message and cause
 * straight to the matching superclass constructors, adding no state.
 */
package com.zalbera.service.log;

import com.zalbera.service.exception.ServiceException;

public class LogException extends ServiceException {
	/**序列化版本号*/
	private static final long serialVersionUID = 1L;
	
	public LogException() { super(); }
	
	public LogException(int errorCode, String detailMessage) { super(errorCode, detailMessage); }
	
	public LogException(int errorCode, Throwable throwable) { super(errorCode, throwable); }
	
	public LogException(int errorCode, String detailMessage, Throwable throwable) { super(errorCode, detailMessage, throwable); }
	
}
