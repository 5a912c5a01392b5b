/*
 * Holds one server business result as two strings, a code and a message, with plain accessors. It
 * is serializable with a fixed serialVersionUID, and toString prints both fields.
 */
package com.zalbera.aischool.service.entity;

import java.io.Serializable;

/**
 * 服务器业务结果：结果码(数字字符串)和说明
 */
public class ServerResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Kept as text, so a check such as SuccessCode.contain works by exact string equality: "200"
     * matches, " 200" does not.
     */
    private String            resultCode;
    private String            resultMessage;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    @Override
    public String toString() {
        return "ServerResult [resultCode=" + resultCode + ", resultMessage=" + resultMessage + "]";
    }
}
