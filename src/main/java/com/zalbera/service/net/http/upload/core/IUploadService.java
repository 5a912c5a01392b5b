package com.zalbera.service.net.http.upload.core;

/**
 * 文件上传服务
 */
public interface IUploadService<M> {

	/**
	 * Description: 执行上传(同步)，结果交给回调 <br/>
	 */
	void execute();
}
