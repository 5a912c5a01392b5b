/*
 * Reports the outcome of removing a whole download task. Both callbacks carry the task's ID, not a
 * download's.
 */
package com.zalbera.voiceevaluation.logic.download.callable;

public interface IRemoveDownloadTaskCallable {
    /**
     * 当移除下载成功的时候
     *
     * @param downloadTaskId
     */
    public void onSuccess(int downloadTaskId);

    /**
     * 当移除下载失败的时候
     *
     * @param downloadTaskId
     */
    public void onFailed(int downloadTaskId);
}
