/*
 * Adapts an IJsonCallable to the base class by forwarding only success and failure. Headers are
 * just logged and request parameters are left untouched, and a null delegate turns both callbacks
 * into no-ops.
 */
package com.zalbera.service.net.http.expand.json;

/**
 * 用于处理绿网返回的json数据和http访问错误
 * 功能待完善，添加setParams和addHttpHeader两个方法
 * 现在可以用CustomHeaderHttpCallable或CustomRequestParamsHttpCallable
 */
public class JsonHttpCallable<M> extends BaseJsonHttpCallable<M> {

    private IJsonCallable<M> jsonCallable;

    public JsonHttpCallable(IJsonCallable<M> jsonCallable) {
        this.jsonCallable = jsonCallable;
    }

    @Override
    public void onSuccess(M m) {
        if (jsonCallable != null) {
            jsonCallable.onSuccess(m);
        }
    }

    @Override
    public void onFailed(int errorCode, String msg) {
        if (jsonCallable != null) {
            jsonCallable.onFailed(errorCode, msg);
        }
    }
}
