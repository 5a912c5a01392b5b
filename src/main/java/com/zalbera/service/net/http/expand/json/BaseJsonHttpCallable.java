/*
 * Base adapter for IJsonHttpCallable that sends every failure to one abstract onFailed(errorCode,
 * msg) and leaves onSuccess to subclasses. Its header and parameter hooks do nothing beyond
 * logging the header map, so subclasses override them to add their own.
 */
package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.entity.HttpParameter;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;

import java.util.Map;

/**
 * 用于处理绿网返回的json数据和http访问错误
 *
 */
public abstract class BaseJsonHttpCallable<M> implements IJsonHttpCallable<M> {

    HttpParameter param = SingletonFactory.getInstance(HttpParameter.class);
    public final static String PAD_PLANTFORM_NUMBER = "10008000";

    private static final String TAG = BaseJsonHttpCallable.class.getSimpleName();

    @Override
    public void addHttpHeader(Map<String, String> headerFields) {
        Logger.d(TAG, "" + headerFields, false);
    }

    /**
     * 请求错误的错误码
     *
     * @param errorCode 错误码
     */
    @Override
    public void onHttpRequestError(int errorCode) {
        // Transport error codes and HTTP status codes both reach onFailed with a null message.
        onFailed(errorCode, null);
    }

    /**
     * http请求的结果,200则继续，其它情况取消请求
     */
    @Override
    public void onResponseCodeError(int responseCode) {
        onFailed(responseCode, null);
    }

    /**
     * 用于设置http访问时的参数
     */
    @Override
    public void setRequestParam(RequestParamHolder requestParamHolder) {
    }

    @Override
    public void onResponseHeader(Map<String, String> headerFields) {

    }

    @Override
    public void onResponseDataError(String errorCode, String msg, M data) {
        // errorCode must be a decimal integer string; anything else makes Integer.parseInt throw
        // NumberFormatException before onFailed runs.
        onFailed(Integer.parseInt(errorCode), msg);
    }

    /**
     * 数据失败或者http请求失败
     */
    public abstract void onFailed(int errorCode, String msg);

}
