/*
 * Exception type for the http component that carries an integer error code with a message, a cause
 * or both, passing every argument unchanged to ServiceException.
 */
package com.zalbera.service.net.http.core;

import com.zalbera.service.exception.ServiceException;

/**
 * http组件异常类
 */
public class HttpException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public HttpException() {
		super();
	}

	public HttpException(int code, String errorMessage, Throwable cause) {
		super(code, errorMessage, cause);
	}

	public HttpException(int code, String errorMessage) {
		super(code, errorMessage);
	}

	public HttpException(int code, Throwable cause) {
		super(code, cause);
	}

}
