package com.zalbera.voiceevaluation.logic.update;

import android.content.Context;

/**
 * Check first, which stores the download info, then download, then install.
 */
public interface IUpdateManager {
    /**
     * 获取当前版本信息.
     * @return 失败返回null
     */
    String getVersionName(Context context);
    /**
     * 检查软件更新.
     * @param context 上下文
     * @param listener 检测结果回调接口
     */
    void checkUpdate(Context context, IUpdateCheckListener listener);
    
    /**
     * 下载更新软件
     * 
     * @param context 上下文
     * @param cookie cookie字符串
     * @param listener 下载结果监听器
     */
    void downloadUpdateFile(Context context, String cookie, IUpdateDownloadListener listener);
    
    /**
     * Removes the download record for the stored path and detaches the progress callback; the
     * listener is not notified.
     */
    void cancelDownload();
    /**
     * 手工更新软件.
     * @param context 上下文
     * @return boolean
     */
    boolean startUpdate(Context context);
    /**
     * @param path
     * @param version
     * @param size
     */
    void setDownLoadInfo(String path, String version, long size);
}
