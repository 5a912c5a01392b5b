/*
 * Bundles what one HTTP request needs: the target url, a request body of type T, and the callback
 * to notify.
 */
package com.zalbera.service.net.http.core.entity;

import com.zalbera.service.net.http.core.callable.IHttpCallable;

/**
 * 请求内容：地址、请求体对象和回调
 */
public class RequestHolder<T> {

	private String url;

	private T requestInfo;

	/**
	 * The callback type has no type parameter, so it does not carry T.
	 */
	private IHttpCallable httpCallable;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public T getRequestInfo() {
		return requestInfo;
	}

	public void setRequestInfo(T requestInfo) {
		this.requestInfo = requestInfo;
	}

	public IHttpCallable getHttpCallable() {
		return httpCallable;
	}

	public void setHttpCallable(IHttpCallable httpCallable) {
		this.httpCallable = httpCallable;
	}
}
