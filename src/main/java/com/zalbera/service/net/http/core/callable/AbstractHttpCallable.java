/*
 * Default implementation of IHttpCallable, so subclasses override only the hooks they need. The
 * lifecycle and header hooks only log. The setters keep the service and the cancel and pause
 * callbacks that HttpTask injects. The response filter answers false by default. onHttpError,
 * onHttpResponseError and onSuccess stay abstract and must come from subclasses.
 */
package com.zalbera.service.net.http.core.callable;

import com.zalbera.service.download.interfaces.ICancelCallable;
import com.zalbera.service.download.interfaces.IPauseCallable;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.core.service.IHttpService;

import java.util.Map;

/**
 * <pre>
 * 接口抽象类
 * 
 * 提供各回调方法的默认实现
 * </pre>
 */
public abstract class AbstractHttpCallable implements IHttpCallable {

	/**
	 * 类名
	 */
	private static final String TAG = AbstractHttpCallable.class
			.getSimpleName();

	/**
	 * 重试次数 ，默认为0次
	 */
	protected int retryCount;

	/**
	 * 最大重试次数，默认为3次
	 */
	protected int retryMaxCount = 3;

	/**
	 * http请求的Service类
	 */
	protected IHttpService httpService;

	/**
	 * 取消的回调类
	 */
	protected ICancelCallable cancelCallable;

	/**
	 * 暂停的回调类
	 */
	protected IPauseCallable pauseCallable;

	/**
	 * task请求开始接口
	 */
	@Override
	public void onTaskStart() {
		Logger.i(TAG, "task start .",false);
	}


	/**
	 * task请求进入线程池等待执行
	 */
	@Override
	public void onTaskWait() {
		// HttpTask calls this from its constructor, before the task is handed to the pool, so it
		// runs on the creating thread.
		Logger.i(TAG, "task wait .",false);
	}

	/**
	 * 设置http请求的Service类
	 * 
	 * @param httpService
	 *            http请求的Service类
	 */
	@Override
	public void setHttpService(IHttpService httpService) {
		// HttpTask sets this after linking the service to this callable, so subclasses reach the
		// same service through getHttpService.
		this.httpService = httpService;
	}

	/**
	 * 设置取消的回调类
	 * 
	 * @param cancelCallable
	 *            cancelCallable
	 */
	@Override
	public void setCancelCallable(ICancelCallable cancelCallable) {
		// HttpTask passes a callback here only when it is non-null, so an earlier callback is
		// otherwise kept.
		this.cancelCallable = cancelCallable;
	}

	/**
	 * 设置暂停的回调类
	 * 
	 * @param pauseCallable
	 *            pauseCallable
	 */
	@Override
	public void setPauseCallable(IPauseCallable pauseCallable) {
		// Follows the same rule as setCancelCallable, driven by HttpTask.pause.
		this.pauseCallable = pauseCallable;
	}

	/**
	 * 设置请求参数
	 * 
	 * @param requestParamHolder
	 *            请求参数
	 */
	@Override
	public void setRequestParam(RequestParamHolder requestParamHolder) {
	}

	/**
	 * 返回httpService
	 * 
	 * @return httpService
	 */
	public IHttpService getHttpService() {
		return httpService;
	}
	
	/**
	 * 增加请求头，http组件内部维护默认的header头，自定义的header内容，可以在此方法中进行设置覆盖。
	 * 
	 * @param headerFields
	 *            请求头map，key-value格式
	 */
	@Override
	public void addHttpHeader(Map<String, String> headerFields) {
		// HttpTask passes the service's own header map here, so an override can add or replace
		// entries in that map. The default leaves it unchanged.
		Logger.d(TAG, "addHttpHeader" + headerFields,false);
	}

	/**
	 * 返回数据筛选，headerMap数据，或者通过数据长度，判断是否需要转存本地，或者拒绝处理数据
	 * 
	 * @param length
	 *            返回数据长度 ，如果网络没有提供，使用-1表示
	 */
	@Override
	public boolean filterResponseData(Long length) {
		Logger.d(TAG, "execute filterResponseData",false);
		// The default gives false for every length, including -1 when the size is unknown.
		return false;
	}

	/**
	 * 返回请求头信息
	 * 
	 * @param headerFields
	 *            返回给定设备的请求头信息
	 */
	@Override
	public void onResponseHeader(Map<String, String> headerFields) {
		// The default only logs the response headers. Subclasses override it to read them.
		Logger.d(TAG, "headerFields:" + headerFields,false);
	}


}
