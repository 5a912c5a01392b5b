/*
 * Serializable reply envelope holding the server's response time as a string and a ServerResult.
 * Subclasses pass themselves as the type parameter, and serverResult is protected so they can
 * reach it directly.
 */
package com.zalbera.aischool.service.entity;

import java.io.Serializable;

public class BaseResponse<M> implements Serializable {
    private static final long serialVersionUID = 1L;
    private String            responseTime;
    protected ServerResult   serverResult;

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public ServerResult getServerResult() {
        return serverResult;
    }

    public void setServerResult(ServerResult serverResult) {
        this.serverResult = serverResult;
    }

}
