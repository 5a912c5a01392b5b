/*
 * Base for HTTP download callables. It opens a file from the task's path, keeps the task's URL and
 * always asks for a GET request. On a response, it checks that the bytes already on disk plus the
 * advertised content length are positive before passing the entity to the subclass's
 * onHandleResponseData. HTTP exceptions and bad response codes share one path: it drops the task
 * from DownloadServiceImpl's in-memory tracking and then calls the subclass's onDownloadError.
 * onDownloadSuccess drops the task the same way.
 */
package com.zalbera.service.download.callable;

import com.zalbera.service.download.core.DownloadServiceImpl;
import com.zalbera.service.download.entity.DownloadFileTask;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.callable.AbstractHttpCallable;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.core.entity.RequestType;

import java.io.File;

import org.apache.http.HttpEntity;

/**
 *
 * 下载文件的回调callable
 *
 */
public abstract class AbstractFileHttpCallable extends AbstractHttpCallable {

    private static final String TAG = AbstractFileHttpCallable.class.getSimpleName();

    protected File file;
    protected String url;

    protected DownloadFileTask downloadFileTask;

    public AbstractFileHttpCallable(DownloadFileTask downloadFileTask) {
        super();
        // The file object is built once here. Its length is later read as the number of bytes
        // already downloaded locally.
        this.file = new File(downloadFileTask.getFilePath());
        this.url = downloadFileTask.getUrl();
        this.downloadFileTask = downloadFileTask;
    }


    @Override
    public void setRequestParam(RequestParamHolder requestParamHolder) {
        requestParamHolder.setRequestType(RequestType.Get);
    }

    @Override
    public void onSuccess(HttpEntity httpEntity,int responseCode) {
        long contentLength = httpEntity.getContentLength();
        Logger.i(TAG, "filelength url = " + this.url + ", contentLength = " + contentLength, true);
        Logger.i(TAG, "filelength url = " + this.url + ", fileLength = " + file.length(), true);
        Logger.i(TAG, "filelength url = " + this.url + ", totalLength = " + (file.length() + contentLength), true);
        // 当文件长度与本地已下载文件长度之和 小于等于0 的时候抛出异常
        if (file.length() + contentLength <= 0) {
            // HttpEntity reports -1 when the length is unknown. With an empty local file, 0 + -1 =
            // -1, so the download fails here. An empty local file with a zero-length body also
            // fails (0 + 0 = 0).
            throw new HttpException(ServiceExceptionCode.httpFileLengthErrorCode.getCodeValue(), "download file length error length:" + contentLength);
        } else {
            onHandleResponseData(httpEntity);
        }
    }

    @Override
    public void onHttpError(HttpException httpException) {
        onHandlerDownloadError(httpException.getErrorCode(), httpException.getLocalizedMessage());
    }

    private void onHandlerDownloadError(int errorCode, String errorMsg) {
        // The task leaves the in-memory registry before the subclass error callback runs.
        DownloadServiceImpl.removeFileTaskFromMemery(downloadFileTask);
        onDownloadError(errorCode, errorMsg);
    }

    /**
     * 当任务执行失败的时候回调该方法
     *
     * @param errorCode
     * @param errorMsg
     */
    abstract void onDownloadError(int errorCode, String errorMsg);

    /**
     * 当任务在线程池中等待的时候调用该方法
     */
    @Override
    public void onTaskWait() {
        super.onTaskWait();
    }

    /**
     * 当任务开始池中取到任务并开始执行的时候调用该方法
     */
    @Override
    public void onTaskStart() {
        super.onTaskStart();
    }

    /**
     * 当文件下载成功的时候调用，处理下载完成的任务处理
     */
    public void onDownloadSuccess() {
        DownloadServiceImpl.removeFileTaskFromMemery(this.downloadFileTask);
        Logger.i(TAG, "task downloadSuccss", true);
    }

    /**
     * 获取下载的文件
     *
     * @return
     */
    public File getFile() {
        return file;
    }

    /**
     * 获取下载任务的对象
     *
     * @return
     */
    public DownloadFileTask getDownloadFileTask() {
        return downloadFileTask;
    }

    /**
     * 处理HTTP返回的数据内容
     *
     * @param httpEntity
     */
    public abstract void onHandleResponseData(HttpEntity httpEntity);

    /**
     * HTTP响应码错误的处理
     */
    @Override
    public void onHttpResponseError(int responseCode) {
        // Response-code failures pass the HTTP code itself as the error code, with an empty
        // message.
        onHandlerDownloadError(responseCode, "");
    }

    @Override
    public String toString() {
        return "AbstractFileHttpCallable [file=" + file + ", url=" + url + ", downloadFileTask=" + downloadFileTask + "]";
    }

}
