package com.zalbera.service.net.http.core.callable;

import com.zalbera.service.net.http.core.entity.RequestParamHolder;

import java.util.Map;

/**
 * 请求接口
 */
public interface IRequestCallable {

	/**
	 * 返回数据筛选，headerMap数据，或者通过数据长度，判断是否需要转存本地，或者拒绝处理数据
	 * 
	 * @param length
	 *            返回数据长度 ，如果网络没有提供，使用-1表示
	 */
	boolean filterResponseData(Long length);

	/**
	 * 增加请求头
	 * 
	 * @param headerFields
	 *            请求头map，key-value格式
	 */
	void addHttpHeader(Map<String, String> headerFields);

	/**
	 * 设置请求参数
	 * 
	 * @param requestParamHolder
	 *            请求参数
	 */
	void setRequestParam(RequestParamHolder requestParamHolder);

}
