/*
 * Runs the app's self-update. checkUpdate clears the stored download info and sends a
 * VersionCheckRequest, which on a usable reply stores path, version and size through
 * setDownLoadInfo. downloadUpdateFile prepares the update directory and removes the old APK and
 * old records. download() then registers fileDownloadCallable and queues the file into UPDATE_APK.
 * That callable forwards only events for files in the update directory, and it unregisters itself
 * on success or error. startUpdate launches the installer for the single APK in that directory,
 * once its package name and signatures match the installed app.
 */
package com.zalbera.voiceevaluation.logic.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.voiceevaluation.logic.common.init.InternalStorageFileDirectory;
import com.zalbera.voiceevaluation.logic.download.DownloadManagerFactory;
import com.zalbera.voiceevaluation.logic.download.callable.IDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IRemoveDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadInfo;
import com.zalbera.voiceevaluation.logic.download.entity.Priority;
import com.zalbera.voiceevaluation.logic.pool.ThreadPoolConstant;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * UpdateManager
 */
public class UpdateManager implements IUpdateManager {
    /**
     * TAG
     */
    private static final String TAG = "UpdateManager";

    /**
     * Source of the package from the last successful check. It is null until setDownLoadInfo runs
     * and is reset by checkUpdate. downloadUpdateFile refuses to start while it, or
     * downloadVersion, is null.
     */
    private String downloadPath;

    private String downloadVersion;

    private long downloadPackageSize;

    /**
     * Set only after downloadUpdateFile passes its null checks, and never cleared afterwards, so
     * the next download simply replaces it.
     */
    private IUpdateDownloadListener downloadListener;

    /**
     * Once registered, this hears about every download in the manager. Each handler therefore
     * looks up the DownloadInfo by id and acts only when its file path starts with the update
     * directory. Ids with no record or no path are ignored.
     */
    private IDownloadCallable fileDownloadCallable = new IDownloadCallable() {

        // Status, length, add and remove events play no part in the update flow and are ignored.
        @Override
        public void onDownloadStatusChanged(int downloadId, DownloadStatus status) {
        }
        
        @Override
        public void onTotalLengthReceived(int downloadId, long fileSize) {
        }
        
        @Override
        public void onDownloadInfoAdd(int downloadId) {
        }
        
        @Override
        public void onDownloadInfoRemove(int downloadId) {
        }
        
        // A failed update download reports failure and unregisters this callable. A retry through
        // downloadUpdateFile registers it again in download().
        @Override
        public void onDownloadError(int downloadId, int errorCode, String errorMsg) {
            DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(downloadId);
            if (downloadInfo != null && downloadInfo.getFilePath() != null) {
                String filePath = downloadInfo.getFilePath();
                
                if (filePath.startsWith(InternalStorageFileDirectory.updata.getValue())) {
                    if (downloadListener != null) {
                        Logger.i(TAG, "【下载失败】 UpdateManager onDownloadError() -> listener.onDownloadFail()", true);
                        downloadListener.onDownloadFail();
                    }
                    DownloadManagerFactory.getDownloadManager().removeDownloadCallable(fileDownloadCallable);
                }
            }
        }
        
        // Mirrors the error path: it notifies success, then unregisters. The APK is now at
        // UPDATE_APK, ready for startUpdate.
        @Override
        public void onDownloadSuccess(int downloadId) {
            DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(downloadId);
            if (downloadInfo != null && downloadInfo.getFilePath() != null) {
                String filePath = downloadInfo.getFilePath();
                if (filePath.startsWith(InternalStorageFileDirectory.updata.getValue())) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadSuccess();
                    }
                    DownloadManagerFactory.getDownloadManager().removeDownloadCallable(fileDownloadCallable);
                }
            }
        }
        
        // Progress is forwarded as received and does not unregister, so it can arrive many times
        // before success or error.
        @Override
        public void onCurrentSizeChanged(int downloadId, double downloadpercent,
                long speed) {
            DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(downloadId);
            if (downloadInfo != null && downloadInfo.getFilePath() != null) {
                String filePath = downloadInfo.getFilePath();
                
                if (filePath.startsWith(InternalStorageFileDirectory.updata.getValue())) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadProgress(downloadpercent);
                    }
                }
            }
        }
    };

    /*
     * @see com.zalbera.voiceevaluation.logic.update.IUpdateManager#checkUpdate(Context, IUpdateCheckListener)
     */
    @Override
    public void checkUpdate(Context context, IUpdateCheckListener listener) {
        // Without a context no request is sent, and the listener hears no new version.
        if (context == null) {
            if (listener != null) {
                listener.onCheckEnd(false);
            }
        } else {
            // 检查升级之前重置数据
            this.downloadPath = null;
            this.downloadVersion = null;
            this.downloadPackageSize = 0;
            // Because the fields were cleared above, a check that fails or returns nothing leaves
            // downloadUpdateFile with no stale path to use. The version sent is null if the lookup
            // failed.
            new VersionCheckRequest(getVersionName(context), this, listener).send();
        }
    }
    
    /*
     * Gets the version name of the context.
     * 
     * @see com.zalbera.voiceevaluation.logic.update.IUpdateManager#getVersionName(Context)
     */
    @Override
    public String getVersionName(Context context) {
        // Returns null when the package manager does not know this package. The context must not
        // be null, which checkUpdate guarantees before calling.
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.toString());
        }
        Logger.d(TAG, "update currentVersion name = " + versionName, false);
        return versionName;
    }

    /*
     * @see com.zalbera.voiceevaluation.logic.update.IUpdateManager#setDownLoadInfo(String, String, long)
     */
    @Override
    public void setDownLoadInfo(String path, String version, long packageSize) {
        Logger.i(TAG, "update setDownLoadInfo path = " + path + " version =" + version + " size="+packageSize, true);
        this.downloadPath = path;
        this.downloadVersion = version;
        this.downloadPackageSize = packageSize;
    }

    /** 
     * @see com.zalbera.voiceevaluation.logic.update.IUpdateManager#cancelDownload()
     */
    @Override
    public void cancelDownload() {
        // The record is looked up by source and target together, so with no stored path there is
        // nothing to find. The callable is unregistered below in every case, so later
        // update-directory events stop reaching the listener.
        if(!TextUtils.isEmpty(downloadPath) && !TextUtils.isEmpty(UpdateConstant.UPDATE_APK)) {
            DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(downloadPath,UpdateConstant.UPDATE_APK);
            // 存在下载记录时先删除
            if(downloadInfo != null) {
                Logger.i(TAG, "【删除下载记录】 downloadPath = " + downloadPath, true);
                DownloadManagerFactory.getDownloadManager().removeDownload(downloadInfo.getId(), null);
            }
        }
        // 删除监听接口
        DownloadManagerFactory.getDownloadManager().removeDownloadCallable(fileDownloadCallable);
    }

    /*
     * @see com.zalbera.voiceevaluation.logic.update.IUpdateManager#startUpdate(Context)
     */
    @Override
    public boolean startUpdate(Context context) {
        // Returns true only when the installer was started.
        if (context == null) {
            return false;
        }
        // getApkFile returns a path only when the update directory holds exactly one .apk file.
        String apkFile = getApkFile();
        if (apkFile != null && isSignedAsInstalled(context, apkFile)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The APK MIME type lets the system package installer handle the intent.
            // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
            intent.setDataAndType(Uri.fromFile(new File(apkFile)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }
    
    /**
     * Accepts the archive only if it parses, has at least one signature, carries this app's
     * package name, and has a signature set equal to the installed app's.
     */
    private boolean isSignedAsInstalled(Context context, String apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            Logger.i(TAG, "update apk package or signature mismatch: " + apkFile, true);
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Sets ignore order and duplicates. Archive {A, B} against installed {B, A} passes,
            // while {A, B} against {A} fails.
            boolean same = new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
            if (!same) {
                Logger.i(TAG, "update apk package or signature mismatch: " + apkFile, true);
            }
            return same;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.toString());
            return false;
        }
    }
    
    /**
     * Keeps names ending in .apk, lower-cased with Locale.US so that ".APK" also matches whatever
     * the device language.
     */
    private String getApkFile() {
        File f = new File(UpdateConstant.UPDATE_PATH);
        // 过滤器：Apk文件
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                String fileName = file.getName();
                if (fileName != null) {
                    return fileName.toLowerCase(Locale.US).endsWith(".apk");
                } else {
                    return false;
                }
            }
        }; 
        File[] files = f.listFiles(filter);
        // listFiles returns null when the directory is missing or unreadable. Zero APKs or several
        // APKs both give null, so an extra APK left in the directory blocks installation.
        if (files == null || files.length != 1) {
            return null;
        }
        return files[0].getAbsolutePath();
    }
    
    /*
     * @see com.zalbera.voiceevaluation.logic.update.IUpdateManager#downloadUpdateFile(Context, String,
     * IUpdateDownloadListener)
     */
    @Override
    public void downloadUpdateFile(Context context, String cookie, IUpdateDownloadListener listener) {
        Logger.i(TAG, "【下载】 downloadUpdateFile() downloadPath = " + downloadPath, true);
        // Without a context, path or version the listener gets onDownloadFail and nothing else
        // happens.
        if (context == null || null == downloadPath || null == downloadVersion) {
            if (listener != null) {
                Logger.i(TAG, "【下载路径】 downloadVersion = " + downloadVersion
                        + " -> listener.onDownloadFail()", true);
                listener.onDownloadFail();
            }
            
            return;
        } else {
            // Stored here so that later callback events reach this listener. The mkdirs failure
            // below calls the argument directly.
            this.downloadListener = listener;
        }

        // 缓存升级文件存放路径, 路径不存在，创建路径
        File saveDir = new File(UpdateConstant.UPDATE_PATH);
        if (!FileUtil.isFileExist(saveDir)) {
            Logger.i(TAG, "【下载路径】 UpdateConstant.UPDATE_PATH不存在，新建该路径", true);
            if (!saveDir.mkdirs()) {
                if (listener != null) {
                    Logger.i(TAG, "【下载路径】 UpdateConstant.UPDATE_PATH路径创建失败 -> listener.onDownloadFail()", true);
                    listener.onDownloadFail();
                }
                return;
            }
        }

        // 删除之前下载过的升级文件APK
        File file = new File(UpdateConstant.UPDATE_APK);
        // Deleting the old APK keeps the directory down to one APK for getApkFile once the new one
        // arrives. Only this fixed name is deleted.
        if (file.exists()) {
            Logger.i(TAG, "【删除之前的下载过的升级文件】", true);
            FileUtil.deleteFile(file);
        }
        
        if (StringUtil.isNull(downloadPath) || StringUtil.isNull(UpdateConstant.UPDATE_APK)) {
            return;
        }
        
        // An existing record with the same source and target is removed first. download() runs in
        // both the success and the failure callback, so a failed removal does not stop the update.
        DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(downloadPath,
                UpdateConstant.UPDATE_APK);
        // 存在下载记录时先删除，再开始下载
        if (downloadInfo != null) {
            Logger.i(TAG, "【删除下载记录】 downloadPath = " + downloadPath, true);
            DownloadManagerFactory.getDownloadManager().removeDownload(downloadInfo.getId(), new IRemoveDownloadCallable() {
                
                @Override
                public void onSuccess(int downloadId) {
                    // 删除下载记录成功，继续下载
                    download();
                }
                
                @Override
                public void onFailed(int downloadId) {
                    // 删除下载记录失败，继续下载
                    download();
                }
            });
        } else {
            download();
        }
    }
    
    /**
     * Needs downloadPath already set. It first drops every record that targets UPDATE_APK,
     * whatever its source, so only the new request owns that file.
     */
    private void download() {
        
        // 开始删除已存在的同名对象，而不是对象和文件都删除，文件保留。
        List<DownloadInfo> downloadInfoList = DownloadManagerFactory.getDownloadManager().findDownloadInfo(UpdateConstant.UPDATE_APK);
        if(downloadInfoList != null && !downloadInfoList.isEmpty()) {
            for(DownloadInfo downloadInfo : downloadInfoList){
                DownloadManagerFactory.getDownloadManager().removeDownload(downloadInfo.getId(), null); 
            }
        }
        
        // Registered before the download is queued, so events from its very start are not missed.
        DownloadManagerFactory.getDownloadManager().addDownloadCallable(fileDownloadCallable); 
        // Queues the package from downloadPath into UPDATE_APK with name "updata.apk", pool type
        // "6" and high priority.
        DownloadManagerFactory.getDownloadManager().download(
                downloadPath,
                UpdateConstant.UPDATE_APK, "updata.apk", String.valueOf(ThreadPoolConstant.TYPE_UPDATE_DOWNLOAD), 
                Priority.high, null);
    }
}
