package com.zalbera.service.net.http.upload.interfaces;

/**
 * 文件上传回调接口
 */
public interface IUploadCallable<M> {

    /**
     * 上传成功回调
     *
     * @param res 返回成功后的数据
     */
    public void onSuccess(M res, String msg);

    /**
     * 上传失败回调
     *
     * @param error   异常码,ServiceExceptionCode中包含了定义的所有异常码
     * @param msg     异常信息
     * @param content 出错时服务器返回的数据,如果没有返回则为null
     */
    public void onFailed(int error, String msg, String content);
}
