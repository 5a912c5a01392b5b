package com.zalbera.voiceevaluation.logic.download.callable;

/**
 * Result of removing one download, keyed by its download id.
 */
public interface IRemoveDownloadCallable {
    /**
     * 当移除下载成功的时候
     *
     * @param downloadId
     */
    public void onSuccess(int downloadId);

    /**
     * 当移除下载失败的时候
     *
     * @param downloadId
     */
    public void onFailed(int downloadId);
}
