package com.zalbera.service.net.http.core.callable;

import com.zalbera.service.net.http.core.HttpException;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 请求返回接口
 */
public interface IResponseCallable {

	/**
	 * 请求过程中产生的错误提示
	 * 
	 * @param exception
	 *            错误异常对象
	 */
	void onHttpError(HttpException exception);

	/**
	 * 请求连接错误，或者网络错误的提示
	 * 
	 * @param code
	 *            请求错误码
	 */
	void onHttpResponseError(int code);

	/**
	 * 成功接口
	 * 
	 * @param statusCode
	 *            请求返回的标识码
	 * @param entity
	 *            请求返回内容
	 */
	void onSuccess(HttpEntity entity, int statusCode);

	/**
	 * 返回请求头信息
	 * 
	 * @param headerFields
	 *            返回给定设备的请求头信息
	 */
	void onResponseHeader(Map<String, String> headerFields);

	
}
