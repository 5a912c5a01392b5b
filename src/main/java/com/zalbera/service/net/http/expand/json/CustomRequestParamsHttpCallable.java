package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.net.http.core.entity.RequestParamHolder;

/**
 * Forwards success, failure and request-parameter hooks. Headers keep the base logging-only
 * behaviour.
 */
public class CustomRequestParamsHttpCallable<M> extends BaseJsonHttpCallable<M> {

    private ICustomRequestParamsCallable<M> customRequestParamsISimpleJsonCallable;

    public CustomRequestParamsHttpCallable(ICustomRequestParamsCallable<M> customRequestParamsCallable) {
        this.customRequestParamsISimpleJsonCallable = customRequestParamsCallable;
    }

    @Override
    public void onSuccess(M m) {
        if (customRequestParamsISimpleJsonCallable != null) {
            customRequestParamsISimpleJsonCallable.onSuccess(m);
        }
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        if (customRequestParamsISimpleJsonCallable != null) {
            customRequestParamsISimpleJsonCallable.onFailed(errorCode, msg);
        }
    }

    @Override
    public void setRequestParam(RequestParamHolder requestParamHolder) {
        // The base method is not called. It is empty, so nothing is lost.
        if (customRequestParamsISimpleJsonCallable != null) {
            customRequestParamsISimpleJsonCallable.setRequestParam(requestParamHolder);
        }
    }
}
