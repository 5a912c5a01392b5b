/*
 * Caller-side callbacks for a request that fills its own parameters through a RequestParamHolder.
 */
package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.net.http.core.entity.RequestParamHolder;

public interface ICustomRequestParamsCallable<M> {
    void onFailed(int errorCode, String msg);

    void onSuccess(M m);

    void setRequestParam(RequestParamHolder requestParamHolder);
}
