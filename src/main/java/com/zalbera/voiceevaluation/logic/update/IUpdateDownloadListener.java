package com.zalbera.voiceevaluation.logic.update;

/**
 * Progress and fail callbacks may be called more than once per download; after success the
 * listener starts the install.
 */
public interface IUpdateDownloadListener {
    /**
     * 下载开始回调函数
     */
    void onDownloadStart();
    
    /**
     * 下载进度提醒
     * @param downloadPercent 下载百分比
     */
    void onDownloadProgress(double downloadPercent);
    
    /**
     * 下载成功回调函数
     */
    void onDownloadSuccess();
    
    /**
     * 下载失败回调函数
     */
    void onDownloadFail();
    
    /**
     * 下载取消回调函数.
     */
    void onDownloadCanceled();
}
