/*
 * Unchecked exception that carries an integer error code. Each constructor that takes a code
 * stores it and passes its message and cause to Logger.w, tagged with the runtime class name.
 */
package com.zalbera.service.exception;

import com.zalbera.service.log.Logger;

/**
 * 封装的底层全局异常的父类实现
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	/** 错误代码 */
    protected int errorCode;
    /**
     * 交给程序处理消息的构造方法
     */
    public ServiceException() {
    }

    /**
     * 交给程序处理消息的构造方法
     * @param detailMessage
     * 错误信息
     */
    public ServiceException(int errorCode, String detailMessage) {
        // The no-argument constructor skips this, so its code stays 0 and nothing is logged.
        super(detailMessage);
        
        this.errorCode = errorCode;
        
        // getClass() gives the runtime type, so a subclass is tagged with its own name.
        Logger.w(ServiceException.this.getClass().getName(), detailMessage);
    }

    /**
     * 交给程序处理消息的构造方法
     * 
     * @param throwable
     *        所抛出的异常
     */
    public ServiceException(int errorCode, Throwable throwable) {
        super(throwable);
        
        this.errorCode = errorCode;
        
        // The throwable is dereferenced here, so this constructor needs a non-null cause.
        Logger.w(ServiceException.this.getClass().getName(),
                throwable.getLocalizedMessage(), throwable);
    }

    /**
     * 交给程序处理消息的构造方法
     * 
     * @param detailMessage
     *        错误信息
     * @param throwable
     *        抛出异常
     */
    public ServiceException(int errorCode, String detailMessage,
            Throwable throwable) {
        super(detailMessage, throwable);
        
        this.errorCode = errorCode;
        
        Logger.w(ServiceException.this.getClass().getName(), detailMessage,
                throwable);
    }
    
    /**
     * 获取错误代码
     * @return errorCode 错误代码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 设置错误代码
     * @param errorCode 错误代码
     */
    public void setErrorCode(int errorCode) {
        // The code can be changed after construction, and that change is not logged.
        this.errorCode = errorCode;
    }
}
