/*
 * Used by AischoolHttpUtil.callInterfaceAddHeadWithAbsUrl with the full header set of
 * CommonJsonHttpCallable. Server-successful messages reach the delegate's onSuccess, and each
 * failure path reaches its onFailed with the same code and message.
 */
package com.zalbera.voiceevaluation.logic.common.http;

import com.zalbera.aischool.service.entity.BaseResponse;

/**
 * 将结果转发给ISimpleJsonCallable
 *
 * @param <M> 响应的消息体
 */
public class SimpleJsonHttpCallable<M extends BaseResponse<M>> extends CommonJsonHttpCallable<M>
{
    /**
     * May be null, in which case both callbacks do nothing.
     */
    private ISimpleJsonCallable<M> simpleJsonHttpCallable;
    
    public SimpleJsonHttpCallable(ISimpleJsonCallable<M> simpleJsonHttpCallable)
    {
        this.simpleJsonHttpCallable = simpleJsonHttpCallable;
    }
    
    @Override
    public void onFailed(int errorCode, String errorMsg)
    {
        if (simpleJsonHttpCallable != null)
        {
            simpleJsonHttpCallable.onFailed(errorCode, errorMsg);
        }
    }
    
    @Override
    public void onSucceed(M jsonMessage)
    {
        if (simpleJsonHttpCallable != null)
        {
            simpleJsonHttpCallable.onSuccess(jsonMessage);
        }
    }
    
}
