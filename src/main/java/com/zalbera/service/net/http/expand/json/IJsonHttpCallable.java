/*
 * Full callback set that DefaultJsonHttpCallable forwards to: parsed result, transport and status
 * errors, header and parameter hooks, response headers, and data errors whose code arrives as a
 * string.
 */
package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.net.http.core.entity.RequestParamHolder;

import java.util.Map;

public interface IJsonHttpCallable<M> {
    void onSuccess(M m);

    void onHttpRequestError(int errorCode);

    void onResponseCodeError(int responseCode);

    void addHttpHeader(Map<String, String> headerFields);

    void setRequestParam(RequestParamHolder requestParamHolder);

    void onResponseHeader(Map<String, String> headerFields);

    void onResponseDataError(String errorCode, String msg, M data);
}
