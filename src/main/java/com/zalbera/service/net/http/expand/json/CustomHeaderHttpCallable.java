/*
 * Adapts an ICustomHeaderHttpCallable to the base class by forwarding success, failure and header
 * callbacks to it. A null delegate turns each of these callbacks into a no-op.
 */
package com.zalbera.service.net.http.expand.json;

import java.util.Map;

public class CustomHeaderHttpCallable<M> extends BaseJsonHttpCallable<M> {

    private ICustomHeaderHttpCallable<M> customHeaderHttpCallable;

    public CustomHeaderHttpCallable(ICustomHeaderHttpCallable<M> customHeaderHttpCallable) {
        this.customHeaderHttpCallable = customHeaderHttpCallable;
    }

    @Override
    public void onSuccess(M m) {
        if (customHeaderHttpCallable != null) {
            customHeaderHttpCallable.onSuccess(m);
        }
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        if (customHeaderHttpCallable != null) {
            customHeaderHttpCallable.onFailed(errorCode, msg);
        }
    }

    @Override
    public void addHttpHeader(Map<String, String> headerFields) {
        // The base call logs the header map before the delegate adds to it, so the log shows only
        // the headers present when this method was entered.
        super.addHttpHeader(headerFields);
        if (customHeaderHttpCallable != null) {
            customHeaderHttpCallable.addHttpHeader(headerFields);
        }
    }
}
