/*
 * Reports whether restarting the download with the given ID succeeded.
 */
package com.zalbera.voiceevaluation.logic.download.callable;

public interface IReDownloadCallable {
    /**
     * 当重新下载成功的时候
     */
    public void onSuccess(int downloadId);

    /**
     * 当重新下载失败的时候
     *
     * @param downloadId
     */
    public void onFailed(int downloadId);
}
