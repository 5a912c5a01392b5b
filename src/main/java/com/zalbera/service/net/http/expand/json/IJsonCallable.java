/*
 * Minimal callbacks for JsonHttpCallable: the parsed object on success, or an error code and a
 * possibly null message.
 */
package com.zalbera.service.net.http.expand.json;

/**
 * 用于处理绿网返回的json数据和http访问错误
 * 功能待完善，添加setParams和addHttpHeader两个方法
 * 现在可以用CustomHeaderHttpCallable或CustomRequestParamsHttpCallable
 */
public interface IJsonCallable<M> {

    void onSuccess(M m);

    void onFailed(int errorCode, String msg);

}
