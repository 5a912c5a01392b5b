/*
 * Contract for one configurable HTTP request: URL, method, timeouts, headers and body are set
 * first, then execute() sends it and results go to an IHttpCallable. pause() and cancel() raise
 * flags that block sending or response handling, and abortRequest() ends an open request.
 */
package com.zalbera.service.net.http.core.service;

import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.callable.IHttpCallable;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.core.entity.RequestType;

import java.util.Map;

import org.apache.http.HttpEntity;

public interface IHttpService {

	public boolean filterResponseData(HttpEntity httpEntity, Long breakpoint);

	/**
	 * 设置http请求url
	 * @param url 请求地址
	 */
	void setUrl(String url);

	void setReadTimeout(int readTime);

	void setConnectionTimeout(int connectionTime);

	void setRequestType(RequestType requestType);

	void abortRequest();

	void handleResponseCode(int responseCode);

	void handleException(HttpException httpException);

	void execute() throws HttpException;

	void addHttpHeader(String field, String value);

	/**
	 * In AbstractHttpService, returns true only for the call that first sets the flag.
	 */
	boolean pause();

	boolean cancel();

	void setRequestData(byte[] postData);
	
	void setHttpCallable(IHttpCallable httpCallable);
	
	RequestType getRequestType();
	
	String getUrl(); 

	Integer getReadTimeout();
	
	Integer getConnectionTimeout();
	
	boolean isPause();
	
	boolean isCancel();
	
	Map<String, String> getHttpHeaderMap();
	
	RequestParamHolder getRequestParamSetHolder();
	
}
