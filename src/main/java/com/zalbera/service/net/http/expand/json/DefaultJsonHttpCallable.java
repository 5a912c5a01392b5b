/*
 * Connects the JSON pipeline of AbstractJsonHttpCallable to an IJsonHttpCallable delegate and
 * keeps a process-wide list of URLs of requests in flight. addHttpJsonItem registers a URL and
 * refuses duplicates. Each terminal callback here (transport error, bad status, parsed data, field
 * failure) removes the current service's URL again. checkData may hand validation to
 * ReceiveDataFieldAnalyseUtil, with this object as the field-error callback. Delegate exceptions
 * in onHttpRequestError, onResponseCodeError and onHandleResponseData are logged, not propagated.
 */
package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.utils.plug.ReceiveDataFieldAnalyseUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DefaultJsonHttpCallable<M> extends AbstractJsonHttpCallable<M> implements
        IReceiveDataCallable<M> {

    private IJsonHttpCallable<M> jsonHttpCallable;

    private static final String TAG = BaseJsonHttpCallable.class.getSimpleName();
    /**
     * 当前发送请求的集合
     */
    private static List<String> urlList = Collections
            .synchronizedList(new ArrayList<String>());

    public DefaultJsonHttpCallable(Class<M> responseDataClass,
                                   IJsonHttpCallable<M> jsonHttpCallable) {
        super(responseDataClass);
        this.jsonHttpCallable = jsonHttpCallable;
    }

    @Override
    public void onHttpRequestError(final int errorCode) {
        // Guarded because getHttpService may return null, in which case no URL is released.
        if (getHttpService() != null) {
            removeHttpJsonItem(getHttpService().getUrl());
        }
        if (jsonHttpCallable != null) {
            // A RuntimeException from the delegate is logged and swallowed, so it does not
            // propagate out of this callback.
            try {
                jsonHttpCallable.onHttpRequestError(errorCode);
            } catch (RuntimeException e) {
                Logger.e(TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void onResponseCodeError(int responseCode) {
        if (getHttpService() != null) {
            removeHttpJsonItem(getHttpService().getUrl());
        }
        if (jsonHttpCallable != null) {
            try {
                jsonHttpCallable.onResponseCodeError(responseCode);
            } catch (RuntimeException e) {
                Logger.e(TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void onHandleResponseData(M data) {
        if (getHttpService() != null) {
            removeHttpJsonItem(getHttpService().getUrl());
        }
        try {
            if (jsonHttpCallable != null) {
                // A null parse result is reported to the delegate as a data error with the JSON
                // parse code, never as success.
                if (data == null) {
                    // The numeric code, which the base onResponseDataError parses.
                    jsonHttpCallable.onResponseDataError(String
                                    .valueOf(ServiceExceptionCode.jsonParseExceptionCode.getCodeValue()),
                            "json parse error", data);
                } else {
                    jsonHttpCallable.onSuccess(data);
                }

            }
        } catch (RuntimeException e) {
            Logger.e(TAG, e.getLocalizedMessage(), e);
        }

    }

    @Override
    public void addHttpHeader(Map<String, String> headerFields) {
        if (jsonHttpCallable != null) {
            jsonHttpCallable.addHttpHeader(headerFields);
        }
    }


    @Override
    public <T> boolean checkData(M data, Class<T> entityClass) {
        // The class comes from AbstractJsonHttpCallable as the response class; an unannotated
        // class gives null, and validation continues.
        NeedCheckData needCheckData = entityClass.getAnnotation(NeedCheckData.class);
        // Example: a class marked @NeedCheckData(checkData = false) returns true here without the
        // data being inspected.
        if (needCheckData != null && !needCheckData.checkData()) {
            return true;
        }
        // Validation is also skipped when the request's parameter holder turns off response
        // checking; with no service, this test is passed over and field analysis runs.
        if (getHttpService() != null
                && !getHttpService().getRequestParamSetHolder()
                .isCheckResponseData()) {
            return true;
        }
        // This object is passed in as the IReceiveDataCallable, so a failing field can be reported
        // through onResponseDataError(Field, ...).
        return SingletonFactory.getInstance(ReceiveDataFieldAnalyseUtil.class)
                .analyseReceiveDataFields(data, entityClass, this);
    }

    @Override
    public void onResponseHeader(Map<String, String> headerFields) {
        if (jsonHttpCallable != null) {
            jsonHttpCallable.onResponseHeader(headerFields);
        }
    }

    @Override
    public void onResponseDataError(Field field, String fieldsDes, M data) {
        if (getHttpService() != null) {
            removeHttpJsonItem(getHttpService().getUrl());
        }
        // The delegate gets the field-is-null code and the analyser's description, but not the
        // Field; a delegate exception is not caught here.
        if (jsonHttpCallable != null) {
            jsonHttpCallable.onResponseDataError(
                    String.valueOf(ServiceExceptionCode.fieldIsNullExceptionCode
                            .getCodeValue()), fieldsDes, data);
        }
    }

    public static void removeHttpJsonItem(String url) {
        if (urlList != null) {
            synchronized (urlList) {
                urlList.remove(url);
            }
        }
    }

    /**
     * 将http请求加入集合，防止在同一界面少量数据被重复请求
     */
    public static boolean addHttpJsonItem(String url) {
        synchronized (DefaultJsonHttpCallable.class) {
            if (urlList == null) {
                urlList = Collections
                        .synchronizedList(new ArrayList<String>());
            }
        }

        // Holding the list's lock across contains and add makes the duplicate check one step; a
        // second add of the same URL before its removal returns false.
        synchronized (urlList) {
            if (!urlList.contains(url)) {
                return urlList.add(url);
            }
            return false;
        }
    }

    public static boolean containHttpJsonItem(String url) {
        if (urlList == null) {
            return false;
        }
        synchronized (urlList) {
            return urlList.contains(url);
        }
    }

    @Override
    public void setRequestParam(RequestParamHolder requestParamHolder) {
        if (jsonHttpCallable != null) {
            jsonHttpCallable.setRequestParam(requestParamHolder);
        }
    }
}
