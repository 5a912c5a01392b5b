/*
 * Turns an HTTP response into a typed object and routes it to subclass hooks. For a 200 response,
 * onSuccess reads the body as text and logs it. It then parses the body into the class given at
 * construction and calls onHandleResponseData only if checkData accepts the object. Any other
 * status aborts the request and ends in onResponseCodeError, while transport failures come through
 * onHttpError to onHttpRequestError. Read and parse failures are rethrown as HttpException with
 * the matching ServiceExceptionCode value.
 */
package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.callable.AbstractHttpCallable;
import com.zalbera.service.net.http.core.entity.HttpLogInfo;
import com.zalbera.service.utils.json.FastJsonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public abstract class AbstractJsonHttpCallable<M> extends AbstractHttpCallable {

    /**
     * Target type for FastJsonUtil.fromJson, and the class handed to checkData so a subclass can
     * inspect its annotations.
     */
    private Class<M> responseDataClass;

    public AbstractJsonHttpCallable(Class<M> responseDataClass) {
        this.responseDataClass = responseDataClass;
    }

    private static final String TAG = AbstractJsonHttpCallable.class.getSimpleName();

    @Override
    public void onSuccess(HttpEntity httpEntity, int responseCode) {
        // Only exactly 200 is parsed; for example, 204 or 301 takes the else branch and is treated
        // as an error.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // Declared outside the try so the parse-error message can include the body; it is
            // still null there if reading the entity failed.
            String json = null;
            try {
                json = EntityUtils.toString(httpEntity);
                Logger.i(TAG, "checkResult before httpResponseEntity = " + json,
                                false);
                // saveHttpResponseLogInfo only builds and logs a record; its
                // UnsupportedEncodingException is an IOException, so it lands in the IOException
                // branch below.
                saveHttpResponseLogInfo(getHttpService().getHttpHeaderMap(), responseCode, json);
                M data = FastJsonUtil.fromJson(json, responseDataClass);
                Logger.i(TAG, "checkResult before check data is null = "
                                + String.valueOf(data == null), false);
                boolean checkResult = checkData(data, responseDataClass);
                Logger.i(TAG, "checkResult = " + checkResult, false);
                if (checkResult) {
                    Logger.i(TAG, "gaby http request  url:" + getHttpService().getUrl() + " check data result:true", true);
                    onHandleResponseData(data);
                } else {
                    Logger.i(TAG, "gaby http request  url:" + getHttpService().getUrl() + " check data result:false", true);
                }

            } catch (ParseException e) {
                throw new HttpException(ServiceExceptionCode.jsonParseExceptionCode.getCodeValue(),
                        json + " parse to " + responseDataClass.getSimpleName() + " occur error", e);
            } catch (IOException e) {
                throw new HttpException(ServiceExceptionCode.ioExceptionCode.getCodeValue(), " io error", e);
            }
        } else {
            // The request is aborted before the subclass hears of the status code.
            getHttpService().abortRequest();
            onHttpResponseError(responseCode);
        }
    }


    /**
     * Passes on only the HttpException's error code; its message and cause are dropped.
     */
    @Override
    public void onHttpError(HttpException httpException) {
        onHttpRequestError(httpException.getErrorCode());
    }


    @Override
    public void onHttpResponseError(int responseCode) {
        onResponseCodeError(responseCode);
    }

    /**
     * 解析网络返回的json后的数据处理
     *
     * @param data 解析的数据对象
     */
    public abstract void onHandleResponseData(M data);

    /**
     * http数据请求错误，相当于http的httpError方法
     *
     * @param errorCode 解析错误时的错误码
     */
    public abstract void onHttpRequestError(int errorCode);


    /**
     * http请求的结果,200则继续，其它情况取消请求
     */
    public abstract void onResponseCodeError(int responseCode);


    /**
     * 验证解析后的数据
     *
     * @param data        被验证的数据
     * @param entityClass 数据bean的类类型
     * @return true数据可用，false 数据未通过验证
     */
    public abstract <T> boolean checkData(M data, Class<T> entityClass);

    /**
     * 保存数据接收记录
     */
    private void saveHttpResponseLogInfo(Map<String,String> headerFields,int responseCode,String responseData) throws UnsupportedEncodingException {
        HttpLogInfo logInfo = new HttpLogInfo();
        // Map lookups return null for any header that is absent, and that null is stored as is.
        String responsePlatform = headerFields.get("X-Response-Platform");
        String responseIp = headerFields.get("X-Response-Ip");
        String responseTime = headerFields.get("X-Response-Time");
        logInfo.setInterfaceName(getHttpService().getUrl());
        logInfo.setResponsePlatform(responsePlatform);
        logInfo.setResponseTime(responseTime);
        // The record time comes from the X-Response-Time header value, not from the local clock.
        logInfo.setRecordLogTime(responseTime);
        logInfo.setType("3-接收响应");
        logInfo.setResponseIp(responseIp);
        logInfo.setResponseCode(String.valueOf(responseCode));
        logInfo.setResponseData(responseData);
        Logger.i(TAG, "gaby http request  response data:" + logInfo, true);
    }
}
