package com.zalbera.voiceevaluation.logic.download.callable;

/**
 * Task-level callbacks; a task groups several downloads.
 */
public interface IDownloadTaskCallable {

    /**
     * 下载失败
     *
     * @param errorCode 错误码
     * @param errorMessage 失败原因
     */
    public void onDownloadFailed(int taskId, String errorCode, String errorMessage);

    /**
     * 下载成功
     */
    public void onDownloadSuccess(int taskId);
}
