/*
 * Base callback for JSON requests that send only content type, API version and application ID
 * headers, with no device type, client IP or user credentials. It handles outcomes the same way as
 * CommonJsonHttpCallable. A ServerResult code found in SuccessCode goes to onSucceed. Network
 * errors, HTTP status errors, data errors and other server codes all become onFailed(int, String),
 * with -1 standing for a missing or non-numeric code. onResponseHeader must run before onSuccess
 * so that the X-Bussiness-Time value can be stamped on the message.
 */
package com.zalbera.voiceevaluation.logic.common.http;

import com.zalbera.aischool.service.entity.BaseResponse;
import com.zalbera.aischool.service.entity.ServerResult;
import com.zalbera.aischool.service.entity.SuccessCode;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.entity.HttpParameter;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.expand.json.IJsonHttpCallable;
import com.zalbera.voiceevaluation.ui.app.AppConstants;

import java.util.Map;

public abstract class NoHeadCommonJsonHttpCallable<M extends BaseResponse<M>> implements IJsonHttpCallable<M>
{
    
    /**
     * 获取日志标签
     */
    private static final String TAG = NoHeadCommonJsonHttpCallable.class.getSimpleName();
    
    private static HttpParameter param = SingletonFactory.getInstance(HttpParameter.class);
    
    /**
     * Written by onResponseHeader and read by onSuccess on the same instance; it is null until a
     * header arrives.
     */
    private String responseTime;
    
    public NoHeadCommonJsonHttpCallable()
    {
    }
    
   

    /**
     * 增加http头部信息
     * 
     * @param headerFields
     */
    @Override
    public void addHttpHeader(Map<String, String> headerFields)
    {
        Logger.i("xhp_main","NoHeadCommonJsonHttpCallable addHttpHeader",false);
    	headerFields.put("Content-Type", "application/json");
        headerFields.put("X-Api-Version", AppConstants.X_API_VERSION);
        // These three headers are the whole set; the device and user headers sent by
        // CommonJsonHttpCallable are left out on purpose by this class's callers.
        headerFields.put("X-Application-ID", AppConstants.APPLICATION_ID);
    }
    
    /**
     * 当发生网络异常时，调用
     * 
     * @param errorCode
     */
    @Override
    public void onHttpRequestError(int errorCode)
    {
        // Network failures report their code with a null message.
        onFailed(errorCode, null);
    }
    
    /**
     * 当返回码是失败时调用
     * 
     * @param responseCode 返回的失败码
     */
    @Override
    public void onResponseCodeError(int responseCode)
    {
        // The HTTP status code becomes the error code, with a null message.
        onFailed(responseCode, null);
    }
    
    @Override
    public void setRequestParam(RequestParamHolder requestParamHolder)
    {
    }
    
    @Override
    public void onResponseHeader(Map<String, String> headerFields)
    {
        Logger.i(TAG, "headerFields = " + headerFields, false);
        // If the header is absent, responseTime is reset to null and that null is stamped on the
        // next message.
        responseTime = headerFields.get("X-Bussiness-Time");
        Logger.i(TAG, "responseTime:" + responseTime, false);
    }
    
    @Override
    public void onResponseDataError(String errorCode, String errorMsg, M jsonMessage)
    {
        // A null or non-numeric errorCode is reported as -1, as in onSuccess.
        int code = -1;
        try
        {
            code = Integer.parseInt(errorCode);
        }
        catch (NumberFormatException e)
        {
            Logger.w(TAG, "errorCode not convert to integer,errorCode = " + errorCode);
        }
        onFailed(code, errorMsg);
    }
    
    @Override
    public void onSuccess(M jsonMessage)
    {
        // A null jsonMessage goes on to the success check, which handles null.
        if (jsonMessage != null)
        {
            // The time is stamped before the success test so that the message handed to onSucceed
            // carries it.
            jsonMessage.setResponseTime(responseTime);
        }
        if (isServerResultSuccess(jsonMessage))
        {
            
            onSucceed(jsonMessage);
        }
        else
        {
            // 代表后台返回错误信息
            int errorCode = -1;
            String errorMsg = null;
            if (jsonMessage != null)
            {
                ServerResult serverResult = jsonMessage.getServerResult();
                if (serverResult != null)
                {
                    try
                    {
                        // Example: a resultCode of "5001" gives onFailed(5001, message), while a
                        // non-numeric code keeps -1 and the message is still read.
                        errorCode = Integer.valueOf(serverResult.getResultCode());
                    }
                    catch (NumberFormatException e)
                    {
                        Logger.w(TAG,
                            "resultCode not convert to integer,resultcode = " + serverResult.getResultCode());
                    }
                    errorMsg = serverResult.getResultMessage();
                }
            }
            // A null message or a missing ServerResult ends here as onFailed(-1, null).
            onFailed(errorCode, errorMsg);
        }
    }

    
    /**
     * 判断服务器业务返回结果是否成功
     * 
     * @param jsonMessage 响应json数据
     * @return successflag
     */
    protected boolean isServerResultSuccess(M jsonMessage)
    {
        boolean successFlag = false;
        if (jsonMessage != null)
        {
            ServerResult serverResult = jsonMessage.getServerResult();
            if (serverResult != null)
            {
                String statusCode = serverResult.getResultCode();
                // Success depends only on SuccessCode.contain; the result message is not
                // consulted.
                successFlag = SuccessCode.contain(statusCode);
            }
        }
        return successFlag;
    }
    
    /**
     * 响应成功的方法
     * 
     * @param jsonMessage 响应消息体
     */
    public abstract void onSucceed(M jsonMessage);
    
    /**
     * 响应失败的方法
     * 
     * 
     * @param errorCode 错误标识
     * @param errorMsg 错误消息
     */
    public abstract void onFailed(int errorCode, String errorMsg);
    
    
}
