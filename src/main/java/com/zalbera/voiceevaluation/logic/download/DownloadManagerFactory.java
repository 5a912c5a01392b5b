/*
 * Static entry point that hands out the download manager and the download task manager through
 * their interfaces. It delegates to each implementation's getInstance, so callers never name the
 * concrete classes.
 */
package com.zalbera.voiceevaluation.logic.download;

import com.zalbera.voiceevaluation.logic.download.interfaces.IDownloadManager;
import com.zalbera.voiceevaluation.logic.download.interfaces.IDownloadTaskManager;
import com.zalbera.voiceevaluation.logic.download.service.DownloadManagerImpl;
import com.zalbera.voiceevaluation.logic.download.service.DownloadTaskManagerImpl;

/**
 * Title: 下载管理工厂类<br>
 */
public class DownloadManagerFactory {
    /**
     * 获取下载器
     *
     * @return
     */
    public static IDownloadManager getDownloadManager() {
        return DownloadManagerImpl.getInstance();
    }

    /**
     * 获取管理工具
     *
     * @return
     */
    public static IDownloadTaskManager getDownloadTaskManager() {
        return DownloadTaskManagerImpl.getInstance();
    }
}
