/*
 * Forwards success, failure, header and request-parameter callbacks to an ICustomHttpCallable,
 * skipping each one when the delegate is null. Failures reach the delegate through the base
 * class's onFailed path, with a null message for transport and status errors.
 */
package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.net.http.core.entity.RequestParamHolder;

import java.util.Map;

public class CustomHttpCallable<M> extends BaseJsonHttpCallable<M> {

    private ICustomHttpCallable<M> customHttpCallable;

    /**
     * 将IJsonHttpCallable封装了一层,使用新的接口，并提供addHttpHeader方法
     */
    public CustomHttpCallable(ICustomHttpCallable<M> customHttpCallable) {
        this.customHttpCallable = customHttpCallable;
    }

    @Override
    public void onSuccess(M m) {
        if (customHttpCallable != null) {
            customHttpCallable.onSuccess(m);
        }
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        if (customHttpCallable != null) {
            customHttpCallable.onFailed(errorCode, msg);
        }
    }

    @Override
    public void addHttpHeader(Map<String, String> headerFields) {
        // Logs the map through the base class first, so the log leaves out the headers the
        // delegate then adds.
        super.addHttpHeader(headerFields);
        if (customHttpCallable != null) {
            customHttpCallable.addHttpHeader(headerFields);
        }
    }

    @Override
    public void setRequestParam(RequestParamHolder requestParamHolder) {
        // The base setRequestParam is empty, so the delegate alone fills the holder.
        super.setRequestParam(requestParamHolder);
        if (customHttpCallable != null) {
            customHttpCallable.setRequestParam(requestParamHolder);
        }
    }
}
