package com.zalbera.voiceevaluation.logic.download.callable;

import com.zalbera.service.download.entity.DownloadStatus;

/**
 * Per-download event callbacks; every method carries the download id so one listener can serve
 * many downloads.
 */
public interface IDownloadCallable {

    /**
     * 当前大小发生改变
     *
     * @param progress
     * @param currentSize
     */
    public void onCurrentSizeChanged(int downId, double progress, long currentSize);

    /**
     * 下载出错
     *
     * @param httpStatusCode
     * @param httpErrMsg
     */
    public void onDownloadError(int downId, int httpStatusCode, String httpErrMsg);

    /**
     * 添加下载
     */
    public void onDownloadInfoAdd(int downId);

    /**
     * 移除下载
     */
    public void onDownloadInfoRemove(int downId);

    /**
     * 接受下载文件总大小
     *
     * @param totalSize
     */
    public void onTotalLengthReceived(int downId, long totalSize);

    /**
     * 下载状态发生改变时触发
     *
     * @param newStatus 修改后的状态
     */
    public void onDownloadStatusChanged(int downloadId, DownloadStatus newStatus);

    /**
     * 下载完成
     */
    void onDownloadSuccess(int downId);


}// end interface IDownloadCallable
