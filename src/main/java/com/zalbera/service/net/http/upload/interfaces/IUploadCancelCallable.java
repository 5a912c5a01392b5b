/*
 * Callback told that the upload of the file at a given path was cancelled.
 */
package com.zalbera.service.net.http.upload.interfaces;

public interface IUploadCancelCallable<M> {
	/**
	 * 取消上传文件
	 */
	public void onCancelUploadFile(String filePath , boolean isUpload);
}
