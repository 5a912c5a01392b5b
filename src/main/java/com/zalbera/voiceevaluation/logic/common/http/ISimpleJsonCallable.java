package com.zalbera.voiceevaluation.logic.common.http;

/**
 * 简单http回调接口<br>
 *
 * @param <M>
 */
public interface ISimpleJsonCallable<M>
{
    /**
     * json请求成功
     * 
     * @param jsonMessage 响应内容实体
     */
    void onSuccess(M jsonMessage);
    
    /**
     * json请求失败
     * 
     * @param errorCode 错误码
     * @param errorMsg 错误描述信息
     */
    void onFailed(int errorCode, String errorMsg);
}
