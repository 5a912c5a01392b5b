package com.zalbera.service.net.http.core.entity;

/**
 * HTTP超时错误码，和需要提供的请求头常量
 */
public class HttpParameter {

	/**
	 * 接口版本号
	 */
	public final String X_Api_Version_value="1.0.0";

	/**
	 * 客户端标识
	 */
	public final String x_client_agent="Acme_PAD/1.0";
	
	/**
	 * 请求的clientKey
	 */
	public final String clientKey="123456";
	
	/**
	 * 网络超时错误码
	 */
	public final int NETWORK_TIMEOUT_ERROR = 520;

}
