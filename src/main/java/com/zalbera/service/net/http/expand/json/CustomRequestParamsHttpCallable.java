/*
 * Forwards success, failure and request-parameter callbacks to an ICustomRequestParamsCallable,
 * each skipped when the delegate is null. Headers are only logged by the inherited addHttpHeader.
 */
package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.net.http.core.entity.RequestParamHolder;

public class CustomRequestParamsHttpCallable<M> extends BaseJsonHttpCallable<M> {

    private ICustomRequestParamsCallable<M> customRequestParamsCallable;

    public CustomRequestParamsHttpCallable(ICustomRequestParamsCallable<M> customRequestParamsCallable) {
        this.customRequestParamsCallable = customRequestParamsCallable;
    }

    @Override
    public void onSuccess(M m) {
        if (customRequestParamsCallable != null) {
            customRequestParamsCallable.onSuccess(m);
        }
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        if (customRequestParamsCallable != null) {
            customRequestParamsCallable.onFailed(errorCode, msg);
        }
    }

    @Override
    public void setRequestParam(RequestParamHolder requestParamHolder) {
        // Unlike CustomHttpCallable, this does not call the empty base method; the effect is the
        // same, and the delegate alone fills the holder.
        if (customRequestParamsCallable != null) {
            customRequestParamsCallable.setRequestParam(requestParamHolder);
        }
    }
}
