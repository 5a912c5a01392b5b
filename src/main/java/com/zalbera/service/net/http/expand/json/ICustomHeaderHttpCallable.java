/*
 * Caller-side callbacks for a request that adds its own HTTP headers.
 */
package com.zalbera.service.net.http.expand.json;

import java.util.Map;

public interface ICustomHeaderHttpCallable<M> {
    void addHttpHeader(Map<String, String> headerFields);

    void onFailed(int errorCode, String msg);

    void onSuccess(M m);
}
