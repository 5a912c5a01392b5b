/*
 * Error type that FileInitEngine throws when directory, file or asset setup fails. Each
 * constructor passes its code, message and cause unchanged to ServiceException.
 */
package com.zalbera.voiceevaluation.logic.common.init;

import com.zalbera.service.exception.ServiceException;

/**
 * 文件初始化异常
 */
public class InitException extends ServiceException {


    private static final long serialVersionUID = 1L;

    public InitException() {
        super();
    }

    public InitException(int errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public InitException(int errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public InitException(int errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
