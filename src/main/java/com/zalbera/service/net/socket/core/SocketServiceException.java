/*
 * Unchecked error for the socket layer that carries an integer code from ServiceExceptionCode,
 * with an optional message and cause. It is thrown from methods that declare no throws clause.
 */
package com.zalbera.service.net.socket.core;

import com.zalbera.service.exception.ServiceException;

public class SocketServiceException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public SocketServiceException() {
		super();
	}

	public SocketServiceException(int errorCode, String detailMessage,
			Throwable throwable) {
		super(errorCode, detailMessage, throwable);
	}

	public SocketServiceException(int errorCode, String detailMessage) {
		super(errorCode, detailMessage);
	}

	public SocketServiceException(int errorCode, Throwable throwable) {
		super(errorCode, throwable);
	}

}
