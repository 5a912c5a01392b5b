/*
 * Builds one DefaultHttpClient on the first call to getHttpClient and returns that same instance
 * afterwards. synchronized keeps two first callers from each building their own client.
 */
package com.zalbera.service.net.http.core;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 进程内共享的线程安全HttpClient，注册重试处理并设置默认超时
 */
public class ThreadSafeHttpClient {

	/** 默认连接超时(毫秒) */
	public static final int CONNECT_TIMEOUT = 15 * 1000;

	/** 默认读取超时(毫秒) */
	public static final int READ_TIMEOUT = 30 * 1000;

	private static DefaultHttpClient httpClient;

	@SuppressWarnings("deprecation")
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// The pooling manager lets concurrent requests share the client, with at most 30 open
			// connections in all and 15 to any one route.
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			manager.setMaxTotal(30);
			manager.setDefaultMaxPerRoute(15);
			httpClient = new DefaultHttpClient(manager);
			HttpParams params = httpClient.getParams();
			// Values are in milliseconds: 15 s to connect, and 30 s of silence while reading.
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
			httpClient.setHttpRequestRetryHandler(new RetryRequestHandler());
		}
		return httpClient;
	}
}
