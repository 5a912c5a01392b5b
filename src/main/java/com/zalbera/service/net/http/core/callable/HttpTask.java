/*
 * Runs one HTTP request as a thread-pool task. The constructor creates a DefaultHttpService and
 * links it with the holder's callable both ways. It then lets the callable adjust the parameter
 * holder and headers, and sets the JSON-serialized request object as the body. start wraps the
 * task in a ServiceTask for the shared pool, whose worker later calls run, which delegates to the
 * service's execute. cancel and pause remove a queued task and signal the service. Errors raised
 * in run go to the service's handleException.
 */
package com.zalbera.service.net.http.core.callable;

import android.util.Log;

import com.zalbera.service.download.interfaces.ICancelCallable;
import com.zalbera.service.download.interfaces.IPauseCallable;
import com.zalbera.service.entity.BaseEntity;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.entity.RequestHolder;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.core.service.DefaultHttpService;
import com.zalbera.service.net.http.core.service.IHttpService;
import com.zalbera.service.pool.core.RunnableTask;
import com.zalbera.service.pool.core.ServiceTask;
import com.zalbera.service.pool.core.ThreadPoolFactory;
import com.zalbera.service.pool.interfaces.IPoolParameter;
import com.zalbera.service.utils.json.FastJsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * 网络请求异步任务类
 * <pre>
 * 1.运行runnable类，传递给线程池。
 * 2.可以对外提供请求启动，取消，暂停等方法
 * </pre>
 */
public class HttpTask<T> extends RunnableTask {

	/**
	 * 类名
	 */
	private static final String TAG = HttpTask.class
	.getSimpleName();
	
	/**
	 * http请求的Service类
	 */
	private IHttpService httpService;

	/**
	 * 运行时状态，默认为未取消和未暂停状态
	 */
	private boolean isCancel = false, isPause = false;

	/**
	 * http请求的回调接口类
	 */
	private IHttpCallable httpCallable;
	
	/**
	 * futureTask
	 */
	private ServiceTask<BaseEntity<?>> futureTask;

	/**
	 * 构造函数
	 * 
	 * @param poolParameter
	 *            线程池参数
	 * @param requestHolder
	 *            请求内容参数
	 */
	public HttpTask(IPoolParameter poolParameter,RequestHolder<T> requestHolder) {
		super(poolParameter);
		// With a null holder neither service nor callable is created, so all setup and onTaskWait
		// are skipped.
		if(requestHolder!=null){
			httpService=new DefaultHttpService();
			httpCallable=requestHolder.getHttpCallable();
		}
		//设置各类HTTP请求客户端参数，建议创建对象的时候，需要对克隆对象，否则多线程问题
		if (httpCallable != null && httpService != null) {
			// The callable gets the service's parameter holder first, so its changes are in place
			// before the URL, headers and body are set.
			RequestParamHolder requestParamSetHolder=httpService.getRequestParamSetHolder();
			httpCallable.setRequestParam(requestParamSetHolder);
			httpService.setUrl(requestHolder.getUrl());
			httpService.setHttpCallable(httpCallable);
			httpCallable.setHttpService(httpService);
			httpCallable.addHttpHeader(httpService.getHttpHeaderMap());
			T requestInfo = requestHolder.getRequestInfo();
			if (requestInfo != null) {
				try {
					// The request object becomes JSON, and its UTF-8 bytes become the body. A null
					// requestInfo leaves no body set.
					String reqJson = FastJsonUtil.toJson(requestInfo);
					Log.i(TAG, "send request json ="+reqJson);
					httpService.setRequestData(reqJson.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Java always supports UTF-8, so this branch only turns the checked exception
					// into an HttpException with the JSON parse code.
					throw new HttpException(ServiceExceptionCode.jsonParseExceptionCode.getCodeValue(), e.getLocalizedMessage(),e);
				}
			}
		}
		if(httpCallable!=null){
			httpCallable.onTaskWait();
		}
	}
	/**
	 * 开始执行
	 */
	public void start() {
		futureTask = new ServiceTask<BaseEntity<?>>(
				this);
		// add to threadPool
		ThreadPoolFactory.getIThreadPoolManager().execute(futureTask);
	}

	/**
	 * 取消任务
	 * 
	 * @param cancelCallable
	 *            取消回调类
	 */
	public void cancel(ICancelCallable cancelCallable) {
		// Once the service reports cancel or pause, later cancel or pause calls return here and do
		// nothing.
		if (httpService.isCancel() || httpService.isPause()) {
			return;
		}
		if (cancelCallable != null && httpCallable != null) {
			httpCallable.setCancelCallable(cancelCallable);
		}
		if (futureTask != null) {
			boolean isRemoved = ThreadPoolFactory.getIThreadPoolManager()
					.removeTask(futureTask);
			httpService.cancel();
			// The callable gets the cancel error only if the task was still queued and removal
			// succeeded. A task that is already running gets only httpService.cancel.
			if (isRemoved && httpCallable != null) {
				httpCallable.onHttpError(new HttpException(ServiceExceptionCode.taskCancelCode.getCodeValue(), "task cancel success."));
			}
		}
	}

	/**
	 * 暂停任务
	 * 
	 * @param pauseCallable
	 *            暂停回调类
	 */
	public void pause(IPauseCallable pauseCallable) {
		if (httpService.isCancel() || httpService.isPause()) {
			return;
		}
		if (pauseCallable != null && httpCallable != null) {
			httpCallable.setPauseCallable(pauseCallable);
		}
		if (futureTask != null) {
			boolean deleteTask = ThreadPoolFactory.getIThreadPoolManager()
					.removeTask(futureTask);
			httpService.pause();
			// Mirrors cancel, but reports the pause code instead.
			if (deleteTask && httpCallable != null) {
				httpCallable.onHttpError(new HttpException(ServiceExceptionCode.taskPauseCode.getCodeValue(), "task pause success."));
			}
		}
	}

	/**
	 * 执行http请求，异常交给httpService处理
	 */
	@Override
	public void run() {
		Logger.d(TAG, "thread run start thread id="
				+ Thread.currentThread().getId(),false);
		try {
			if (httpCallable != null) {
				httpCallable.onTaskStart();
			}
			// Cancel is checked before pause, so with both flags set the cancel code is reported.
			if (isCancel) {
				Logger.i(TAG, "task cancel or pause. isCancel:"
						+ isCancel + ";isPause:" + isPause,true);
				throw new HttpException(ServiceExceptionCode.taskCancelCode.getCodeValue(), "task cancel.");
			} else if (isPause) {
				Logger.i(TAG, "task cancel or pause. isCancel:"
						+ isCancel + ";isPause:" + isPause,true);
				throw new HttpException(ServiceExceptionCode.taskPauseCode.getCodeValue(), "task pause.");
			} else {
				httpService.execute();
			}
		} catch (HttpException e) {
			// HttpException, including the cancel and pause ones thrown above, goes to the service
			// as it is. Any other RuntimeException is wrapped with the default HTTP error code.
			this.httpService.handleException(e);
		} catch (RuntimeException e) {
			this.httpService.handleException(new HttpException(ServiceExceptionCode.httpDefaultErrorCode.getCodeValue(), e.getLocalizedMessage(), e));
		}
		Logger.d(TAG, "thread run end thread id="
				+ Thread.currentThread().getId(),false);
	}

	/**
	 * 返回httpCallable接口类
	 * @return 返回httpCallable接口类
	 */
	public IHttpCallable getHttpCallable() {
		return httpCallable;
	}

}
