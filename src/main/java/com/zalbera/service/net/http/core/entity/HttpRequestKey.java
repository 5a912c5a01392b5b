package com.zalbera.service.net.http.core.entity;

/**
 * 请求需要的static常量
 */
public class HttpRequestKey {

	
	/**
	 * Range请求头
	 */
	public final static String HEAD_RANGE = "RANGE";
	
	/**
	 * http日志过滤关键字
	 */
	public final static String HTTP_FILTER_KEY ="nova http request ";
}
