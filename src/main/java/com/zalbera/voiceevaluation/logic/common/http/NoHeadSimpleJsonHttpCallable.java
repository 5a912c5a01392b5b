/*
 * Adapts NoHeadCommonJsonHttpCallable to an ISimpleJsonCallable by passing onSucceed on as
 * onSuccess and onFailed on unchanged; AischoolHttpUtil.callInterface and callAllInterface use it.
 */
package com.zalbera.voiceevaluation.logic.common.http;

import com.zalbera.aischool.service.entity.BaseResponse;

public class NoHeadSimpleJsonHttpCallable<M extends BaseResponse<M>> extends NoHeadCommonJsonHttpCallable<M>
{
    /**
     * May be null, in which case every outcome is dropped silently.
     */
    private ISimpleJsonCallable<M> simpleJsonHttpCallable;
    
    public NoHeadSimpleJsonHttpCallable(ISimpleJsonCallable<M> simpleJsonHttpCallable)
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
