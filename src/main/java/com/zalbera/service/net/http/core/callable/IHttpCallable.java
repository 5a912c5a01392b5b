package com.zalbera.service.net.http.core.callable;

import com.zalbera.service.download.interfaces.ICancelCallable;
import com.zalbera.service.download.interfaces.IPauseCallable;
import com.zalbera.service.net.http.core.service.IHttpService;

/**
 * 请求任务都需要实现的接口
 */
public interface IHttpCallable extends IResponseCallable,IRequestCallable {

	/**
	 * task请求进入线程池等待执行
	 */
	void onTaskWait();
	
	/**
	 * task请求开始接口
	 */
	void onTaskStart();

	/**
	 * 设置http请求的Service类
	 * 
	 * @param httpService
	 *            http请求的Service类
	 */
	void setHttpService(IHttpService httpService);

	/**
	 * 设置取消任务的回调类
	 * 
	 * @param cancelCallable
	 *            方法类
	 */
	void setCancelCallable(ICancelCallable cancelCallable);

	/**
	 * 设置暂停任务的回调类
	 * 
	 * @param pauseCallable
	 *            方法类
	 */
	void setPauseCallable(IPauseCallable pauseCallable);
}
