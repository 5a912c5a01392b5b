/*
 * Decides whether Apache HttpClient may resend a request after an IOException. Checks run in a
 * fixed order: the attempt limit, then the exception type, then whether the request has a body.
 */
package com.zalbera.service.net.http.core;

import com.zalbera.service.log.Logger;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 任务请求重试处理类
 */
public class RetryRequestHandler implements HttpRequestRetryHandler {

	/**
	 * 类名
	 */
	private static final String TAG = RetryRequestHandler.class
			.getSimpleName();

	/**
	 * 默认最大重试次数
	 */
	protected int retryMaxCount = 3;

	/**
	 * 请求重试
	 * 
	 * @param exception
	 *            异常
	 * @param executionCount
	 *            执行次数
	 * @param context
	 *            HTTP上下文
	 * @return true表示进行下一次请求
	 */
	public boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		// The count check comes first, so even dropped-connection errors stop retrying. With the
		// default of 3, executionCount 1 to 3 may retry, and the failure with executionCount 4
		// returns false.
		if (executionCount > this.retryMaxCount) {
			Logger.i(TAG,"Do not retry on retry count exceed retryMaxCount.",true);
			return false;
		}
		if (exception instanceof NoHttpResponseException) { 
			Logger.i(TAG,
					" Retry if the server dropped connection on us",true);
			return true;
		}
		// Handshake failures are rejected before the idempotence check, so a GET that fails its
		// SSL handshake is not resent.
		if (exception instanceof SSLHandshakeException) {
			Logger.i(TAG,
					" Do not retry on SSL handshake exception",true);
			return false;
		}
		HttpRequest request = (HttpRequest) context
				.getAttribute(ExecutionContext.HTTP_REQUEST);
		// Any request that is not HttpEntityEnclosingRequest counts as idempotent, such as a GET,
		// or a null attribute, since instanceof is false on null. Requests with a body are not
		// retried for other IOExceptions.
		boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
		if (idempotent) {
			Logger.i(TAG,
					" Retry if the request is idempotent", true);
			return true;
		}
		Logger.i(TAG,
				" Do not retry if the request is not idempotent",true);
		return false;
	}

}
