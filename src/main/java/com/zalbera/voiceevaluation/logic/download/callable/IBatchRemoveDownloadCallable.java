/*
 * Callback for removing several downloads at once. On failure it receives the IDs that couldn't be
 * removed.
 */
package com.zalbera.voiceevaluation.logic.download.callable;

import java.util.List;

public interface IBatchRemoveDownloadCallable {
    /**
     * 当移除下载成功的时候
     */
    public void onSuccess();

    /**
     * 当移除下载失败的时候
     *
     * @param downloadIds 移除失败的下载ID集合
     */
    public void onFailed(List <Integer> downloadIds);
}
