/*
 * Download callback with one extra event, fired when a download is paused.
 */
package com.zalbera.voiceevaluation.logic.download.callable;

public interface IPauseDownloadCallable extends IDownloadCallable {
    public void onDownloadPause(int downloadId);
}
