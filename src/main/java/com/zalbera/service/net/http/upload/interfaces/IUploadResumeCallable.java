package com.zalbera.service.net.http.upload.interfaces;

/**
 * 断点续传回调接口
 */
public interface IUploadResumeCallable<M> extends IUploadCallable<M> {
	
	/**
     * 已上传数据大小回调
     *
     * @param sizeChanged 已上传数据大小
     */
    public void onSizeChange(long sizeChanged);
}
