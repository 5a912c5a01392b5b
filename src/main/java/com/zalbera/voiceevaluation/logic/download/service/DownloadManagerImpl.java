/*
 * Keeps one database record per download and hands the actual transfers to a download service,
 * keeping the two in step. Records are keyed by local file path. Each service callback finds its
 * record by that path, updates it and passes the event on to the registered listeners. Priority
 * decides what runs: a high or middle start pauses other running tasks with the auto stop mode.
 * After any success, pause or error, resumeAutoCancelItem restarts auto-stopped records. Callers
 * get the single instance from getInstance; most record work then goes through download(...),
 * which also serves the resume and re-download paths.
 */
package com.zalbera.voiceevaluation.logic.download.service;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.db.annotations.DbTransactional;
import com.zalbera.service.download.core.DownloadServiceImpl;
import com.zalbera.service.download.entity.DownloadFileTask;
import com.zalbera.service.download.entity.DownloadItemInfo;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.download.entity.SimpleDownloadInfo;
import com.zalbera.service.download.interfaces.ICancelCallable;
import com.zalbera.service.download.interfaces.IDownloadFileFilter;
import com.zalbera.service.download.interfaces.IDownloadService;
import com.zalbera.service.download.interfaces.IDownloadServiceCallable;
import com.zalbera.service.download.interfaces.IPauseCallable;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;
import com.zalbera.service.utils.date.DateUtil;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.voiceevaluation.logic.download.callable.IDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IPauseDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IReDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IRemoveDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.ITaskCancelCallable;
import com.zalbera.voiceevaluation.logic.download.callable.ITaskPauseCallable;
import com.zalbera.voiceevaluation.logic.download.dao.DownloadInfoDao;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadInfo;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadMatchInfo;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadStopMode;
import com.zalbera.voiceevaluation.logic.download.entity.Priority;
import com.zalbera.voiceevaluation.logic.download.entity.TaskItemInfo;
import com.zalbera.voiceevaluation.logic.download.interfaces.IDownloadManager;
import com.zalbera.voiceevaluation.logic.pool.AischoolParameter;
import com.zalbera.voiceevaluation.ui.utils.AppConfigUtil;
import com.zalbera.voiceevaluation.ui.utils.PropertieConfigInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements IDownloadManager as a lazily created singleton; the private constructor leaves
 * getInstance as the only way to obtain an instance.
 */
public class DownloadManagerImpl implements IDownloadManager {
    private static final String TAG = DownloadManagerImpl.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static DownloadManagerImpl downloadManagerImpl;

    /**
     * A copy-on-write list lets the service callbacks iterate over listeners while other threads
     * add or remove them, without a ConcurrentModificationException.
     */
    private final List<IDownloadCallable> appListeners = new CopyOnWriteArrayList<IDownloadCallable>();

    /**
     * All record reads and writes in this class go through this DAO, opened on the database path
     * taken from the configuration default.
     */
    private final DownloadInfoDao downloadDao = DaoManagerFactory.getDaoManger(PropertieConfigInfo.serviceDatabasePath
            .getDefaultValue()).getDataHelper(DownloadInfoDao.class, DownloadInfo.class);

    /**
     * Receives every event from the download service. Each handler maps the service item back to a
     * record through its file path. Events whose path has no record reach no listener, but
     * success, pause and error still trigger resumeAutoCancelItem.
     */
    private IDownloadServiceCallable downloadServiceCallable = new IDownloadServiceCallable() {

        @Override
        public void onDownloadStatusChanged(DownloadItemInfo info) {
            // The file path is the only link between a service item and a record, so every record
            // must be stored under the same path string the service reports.
            DownloadInfo downloadInfo = findDownloadInfoByLocalFilePath(info.getFilePath());
            if (downloadInfo != null) {
                // The status is written to the record before listeners are told, so the table
                // already holds the new status when they run.
                downloadInfo.setStatus(info.getStatus().getValue());
                downloadDao.updateRecord(downloadInfo);
                for (IDownloadCallable downloadCallable : appListeners) {
                    downloadCallable.onDownloadStatusChanged(downloadInfo.getId(), info.getStatus());
                }
            }

        }

        @Override
        public void onTotalLengthReceived(DownloadItemInfo info) {
            DownloadInfo downloadInfo = findDownloadInfoByLocalFilePath(info.getFilePath());
            if (downloadInfo != null) {
                // The stored total length is what download() and findDownloadMatchInfo later
                // compare with the file size to decide whether a download is complete.
                downloadInfo.setTotalLen(info.getTotalLength());
                downloadDao.updateRecord(downloadInfo);

                for (IDownloadCallable downloadCallable : appListeners) {
                    downloadCallable.onTotalLengthReceived(downloadInfo.getId(), info.getTotalLength());
                }
            }
        }

        @Override
        public void onCurrentSizeChanged(DownloadItemInfo info, double downloadpercent, long speed) {
            // Progress is not stored; it is only forwarded, so the record's current length changes
            // only on success, pause or error.
            DownloadInfo downloadInfo = findDownloadInfoByLocalFilePath(info.getFilePath());
            if (downloadInfo != null) {
                for (IDownloadCallable downloadCallable : appListeners) {
                    downloadCallable.onCurrentSizeChanged(downloadInfo.getId(), downloadpercent, speed);
                }
            }
        }

        @Override
        public void onDownloadSuccess(DownloadItemInfo info) {
            DownloadInfo downloadInfo = findDownloadInfoByLocalFilePath(info.getFilePath());
            if (downloadInfo != null) {
                // The current length is read from the file on disk, not from the service's item.
                downloadInfo.setCurrentLen(new File(info.getFilePath()).length());
                downloadInfo.setFinishTime(DateUtil.getSystemDateTime().getTime());
                // Setting the hand mode replaces the auto mode that download() set when it started
                // the task.
                downloadInfo.setStopMode(DownloadStopMode.hand.getValue());
                downloadDao.updateRecord(downloadInfo);
                for (IDownloadCallable downloadCallable : appListeners) {
                    downloadCallable.onDownloadSuccess(downloadInfo.getId());
                }
            }

            // A finished task frees a slot, so records that were stopped automatically to make
            // room for higher priority work are considered for restart.
            resumeAutoCancelItem();
        }

        @Override
        public void onDownloadPause(DownloadItemInfo info) {
            DownloadInfo downloadInfo = findDownloadInfoByLocalFilePath(info.getFilePath());
            if (downloadInfo != null) {
                downloadInfo.setCurrentLen(new File(info.getFilePath()).length());
                downloadInfo.setFinishTime(DateUtil.getSystemDateTime().getTime());
                // An automatic pause keeps its stop mode, so resumeAutoCancelItem finds it again.
                if (!DownloadStopMode.auto.getValue().equals(downloadInfo.getStopMode())) {
                    downloadInfo.setStopMode(DownloadStopMode.hand.getValue());
                }
                downloadDao.updateRecord(downloadInfo);

                for (IDownloadCallable downloadCallable : appListeners) {
                    // Only listeners that also implement IPauseDownloadCallable receive pause
                    // events; plain IDownloadCallable has no pause method used here.
                    if (downloadCallable instanceof IPauseDownloadCallable) {
                        ((IPauseDownloadCallable) downloadCallable).onDownloadPause(downloadInfo.getId());
                    }
                }
            }

            // A pause may come from a higher priority task preempting this one; restarting is left
            // to the checks in resumeAutoCancelItem, which skip everything while a high priority
            // task runs.
            resumeAutoCancelItem();

        }

        @Override
        public void onDownloadError(DownloadItemInfo info, int errorCode, String errorMsg) {
            DownloadInfo downloadInfo = findDownloadInfoByLocalFilePath(info.getFilePath());

            if (downloadInfo != null) {
                // The status is not changed here; it arrives separately through
                // onDownloadStatusChanged, so only the bytes on disk are recorded.
                downloadInfo.setCurrentLen(new File(info.getFilePath()).length());
                downloadDao.updateRecord(downloadInfo);

                for (IDownloadCallable downloadCallable : appListeners) {
                    downloadCallable.onDownloadError(downloadInfo.getId(), errorCode, errorMsg);
                }
            }

            resumeAutoCancelItem();
        }
    };

    /**
     * Fields initialise in textual order, so downloadServiceCallable is already set when it is
     * passed here; declaring this field above it would hand the service a null callback.
     */
    private IDownloadService downloadService = new DownloadServiceImpl(downloadServiceCallable);

    /**
     * Inserted as the first path segment by getAbsURL for relative URLs that do not contain
     * "fileId".
     */
    private static final String DOWNLOAD_DOWNLOAD_PREFIX = "download";

    /**
     * getAbsURL treats URLs starting with this prefix or HTTPS_PREFIX, compared in lower case
     * after trimming, as already absolute.
     */
    private static final String HTTP_PREFIX = "http://";

    private static final String HTTPS_PREFIX = "https://";

    private static final String DOWNLOAD_PATH_SERVLET = "servlet";

    private static final String DOWNLOAD_PATH_FILEID = "fileId";

    private DownloadManagerImpl() {
    }

    /**
     * Synchronised so that concurrent first calls cannot create two instances.
     */
    public synchronized static IDownloadManager getInstance() {
        if (downloadManagerImpl == null) {
            downloadManagerImpl = new DownloadManagerImpl();
        }

        return downloadManagerImpl;
    }

    @Override
    public int download(String url, String filePath, String displayName, String taskType,
            Priority priority, String downloadFileSizeKey) {
        // Listeners get the error with id -1 because no record exists yet; each listener call is
        // wrapped so that one throwing listener does not stop the rest.
        if (url == null || filePath == null || taskType == null) {
            Logger.w(TAG,
                    "download method parameter is illegal,url = " + url + ", taskType = "
                            + taskType + ", filePath = " + filePath);
            for (IDownloadCallable downloadCallable : appListeners) {
                try {
                    downloadCallable.onDownloadError(-1,
                            ServiceExceptionCode.paramsErrorCode.getCodeValue(),
                            " method params error.");
                } catch (RuntimeException e) {
                    Logger.w(TAG, e.getLocalizedMessage(), e);
                }
            }
            return -1;
        }

        if (displayName == null) {
            Logger.w(TAG, "display name  is null." + displayName);
        }

        if (priority == null) {
            Logger.w(TAG, "priority is null.");
            // A missing priority is treated as low, so such a request never preempts other tasks.
            priority = Priority.low;
        }

        // java.io.File normalises the path; for example "a//b/" becomes "a/b" on Unix.
        // file.getPath() is then used as the lookup key, so equal paths written in different forms
        // still find the same record.
        File file = new File(filePath);

        // An existing record is matched on both url and path. If none matches, a new one is
        // created unless another URL already owns this path.
        DownloadInfo downloadInfo = findDownloadInfo(url, file.getPath());
        int downloadId = -1;
        if (downloadInfo == null) {
            List<DownloadInfo> sameFilePathDownload = findDownloadInfo(file.getPath());
            // The path already belongs to a record with a different URL. Listeners get
            // sameDownloadFilePathCode with that record's id, and that id is returned without
            // starting anything.
            if (sameFilePathDownload.size() > 0) {

                for (IDownloadCallable downloadCallable : appListeners) {
                    try {
                        downloadCallable.onDownloadError(
                                sameFilePathDownload.get(0).getId(),
                                ServiceExceptionCode.sameDownloadFilePathCode.getCodeValue(),
                                file.getPath() + " has existed.add record to table failed.");
                    } catch (RuntimeException e) {
                        Logger.w(TAG, e.getLocalizedMessage(), e);
                    }
                }

                return sameFilePathDownload.get(0).getId();
            }

            // addRecrod returns -1 on failure; the new id is otherwise used to read back the full
            // record.
            downloadId = downloadDao.addRecrod(url, file.getPath(), displayName,
                    taskType, priority.getValue(), downloadFileSizeKey);

            if (downloadId != -1) {
                downloadInfo = downloadDao.findRecordById(downloadId);

                for (IDownloadCallable downloadCallable : appListeners) {
                    try {
                        downloadCallable.onDownloadInfoAdd(downloadId);
                    } catch (RuntimeException e) {
                        Logger.w(TAG, e.getLocalizedMessage(), e);
                    }
                }
            } else {
                //Add DBrecord fail, but download info may exist already.
                downloadInfo = downloadDao.findRecord(url, file.getPath());
            }
        }



        // A running transfer for this path is not started twice; listeners get
        // fileIsDownloadingCode and the existing id is returned.
        if (isDownloading(file.getPath())) {
            Logger.i(TAG, "url:" + url + " filePath:" + file.getPath()
                    + " is already downloading.", true);
            for (IDownloadCallable downloadCallable : appListeners) {
                try {
                    downloadCallable.onDownloadError(downloadInfo.getId(),
                            ServiceExceptionCode.fileIsDownloadingCode.getCodeValue(),
                            file.getPath() + " is downloading,not download again.");
                } catch (RuntimeException e) {
                    Logger.w(TAG, e.getLocalizedMessage(), e);
                }
            }
            return downloadInfo.getId();
        }


        if (downloadInfo != null) {

            // The requested priority replaces the stored one, so a later resume uses the priority
            // of the latest request.
            downloadInfo.setPriority(priority.getValue());
            // Each start marks the record as auto-stoppable. pause() and cancel() overwrite this
            // with the caller's mode, and onDownloadSuccess sets hand.
            downloadInfo.setStopMode(DownloadStopMode.auto.getValue());

            // Reconciles the stored status with the file on disk. Example: the status is pause,
            // total length 1000 and the file holds 1000 bytes, so the record becomes finished and
            // no transfer starts.
            if (downloadInfo.getStatus() != DownloadStatus.finished.getValue()) {
                // A zero total length means no length was ever received, and a zero file length
                // means the file is empty or absent; in either case completeness cannot be judged
                // and the status stays.
                if (downloadInfo.getTotalLen() != 0 && file.length() != 0) {
                    if (downloadInfo.getTotalLen() == file.length()) {
                        downloadInfo.setStatus(DownloadStatus.finished.getValue());
                    }
                } else {
                    Logger.d(TAG, "download id:" + downloadInfo.getId()
                            + " file length or totallen is zero.", false);
                }

            } else {
                // The status says finished, but the file is gone or its size differs, for example
                // 800 bytes against a total of 1000. The record is marked failed so the code below
                // downloads it again.
                if (!file.exists()
                        || downloadInfo.getTotalLen() != file.length()) {
                    // 标记为失败，然后重新下载
                    downloadInfo.setStatus(DownloadStatus.failed.getValue());
                }
            }

            downloadDao.updateRecord(downloadInfo);


            // Already complete: listeners get a finished status and a success on a pool thread
            // after a 3000 ms sleep, so this call returns the id without waiting.
            if (downloadInfo.getStatus() == DownloadStatus.finished.getValue()) {
                Logger.i(TAG, "file already download. downloadId:" + downloadInfo.getId() + ","
                        + "url:" + url + ",filePath:" + file.getPath(), true);

                final int finishedDownloadId = downloadInfo.getId();

                ThreadUtil.execute(new IRunnableExecuteWork() {
                    @Override
                    public void run() {
                        ThreadUtil.sleepCurrentThread(3000);
                        for (IDownloadCallable downloadCallable : appListeners) {
                            try {
                                downloadCallable.onDownloadStatusChanged(finishedDownloadId,
                                        DownloadStatus.finished);
                                downloadCallable.onDownloadSuccess(finishedDownloadId);
                            } catch (RuntimeException e) {
                                Logger.w(TAG, e.getLocalizedMessage(), e);
                            }
                        }
                    }
                });

                downloadDao.removeRecordFromMemery(downloadInfo.getId());

                return downloadInfo.getId();
            }

            // A paused record announces its pause to pause listeners after 3000 ms, but the method
            // does not return here and goes on to start the transfer below.
            if (downloadInfo.getStatus() == DownloadStatus.pause.getValue()) {
                Logger.i(TAG, "file pause download. downloadId:" + downloadInfo.getId() + ","
                        + "url:" + url + ",filePath:" + file.getPath(), true);

                final int finalDownloadId = downloadInfo.getId();

                ThreadUtil.execute(new IRunnableExecuteWork() {
                    @Override
                    public void run() {
                        ThreadUtil.sleepCurrentThread(3000);
                        for (IDownloadCallable downloadCallable : appListeners) {
                            try {
                                if (downloadCallable instanceof IPauseDownloadCallable) {
                                    ((IPauseDownloadCallable) downloadCallable)
                                            .onDownloadPause(finalDownloadId);
                                }
                            } catch (RuntimeException e) {
                                Logger.w(TAG, e.getLocalizedMessage(), e);
                            }
                        }
                    }
                });
            }

            // A snapshot of the service's running tasks, used both for the high priority check and
            // for preempting other tasks below.
            List<DownloadFileTask> allDownloading = downloadService.getAllDownloading();

            if (priority != Priority.high) {
                // Only the first running high priority task is checked.
                for (DownloadFileTask downloadFileTask : allDownloading) {
                    DownloadInfo downloadInfoItem = findDownloadInfoByLocalFilePath(downloadFileTask
                            .getFilePath());

                    if (downloadInfoItem != null
                            && downloadInfoItem.getPriority() == Priority.high.getValue()) {
                        // If the running high priority task is a different file, this request
                        // waits: the record keeps the auto stop mode set above and the id is
                        // returned without starting. If it is this same file, the loop stops and
                        // the start proceeds.
                        if (!downloadFileTask.getFilePath().equals(downloadInfo.getFilePath())) {
                            return downloadInfo.getId();
                        }
                        break;
                    }
                }
            }

            // Integer.valueOf throws NumberFormatException for a task type that is not numeric, so
            // taskType must hold a number.
            DownloadItemInfo downloadItemInfo = downloadService.download(getAbsURL(url),
                    filePath, AischoolParameter.getInstance(Integer.valueOf(taskType)));

            // A null result means the service did not start a task; the record still exists, so
            // its id is returned.
            if (downloadItemInfo == null) {
                return downloadInfo.getId();
            }

            // A high or middle start pauses every other running task that has a record, using the
            // auto mode. This lets resumeAutoCancelItem bring them back once this one ends; low
            // priority starts preempt nothing.
            if (priority == Priority.high || priority == Priority.middle) {
                synchronized (allDownloading) {
                    for (DownloadFileTask downloadFileTask : allDownloading) {
                        if (downloadFileTask.getFilePath().equals(downloadInfo.getFilePath())) {
                            Logger.i(TAG, "downId:" + downloadInfo.getId() + " is downloading.",
                                    false);
                            continue;
                        }
                        // 暂停除此之外的正在下载的.以便保证高优先级优先执行.

                        DownloadInfo downloadInfoItem = findDownloadInfoByLocalFilePath(downloadFileTask
                                .getFilePath());
                        if (downloadInfoItem != null) {
                            pause(downloadInfoItem.getId(), null, DownloadStopMode.auto);
                        }

                    }
                }
            }

            return downloadInfo.getId();
        } else {
            // Reached only when no record was found and the insert and the re-read both failed.
            Logger.w(TAG, "add download info to table failed, url:" + url + ";" + "filePath"
                    + file.getPath());
        }

        return -1;
    }

    @Override
    public String getAbsURL(String relativeUrl) {
        String url = relativeUrl;
        if (!url.toLowerCase().trim().startsWith(HTTP_PREFIX) && !url.toLowerCase().trim().startsWith(HTTPS_PREFIX)) {
            StringBuilder absURL = new StringBuilder();
            AppConfigUtil appConfig = SingletonFactory.getInstance(AppConfigUtil.class);
            String dls = appConfig.getValue(PropertieConfigInfo.dls);
            Logger.i("wkm", "getAbsURL() dls = " + dls, true);

            absURL.append(dls).append("/");
            // This test is case sensitive, unlike the scheme test above.
            if (url.indexOf(DOWNLOAD_PATH_FILEID) != -1) {
                //Do nothing,like download/fileId...
                Logger.i(TAG, "not append any prefix . relative = " + url, true);
            } else {
                absURL.append(DOWNLOAD_DOWNLOAD_PREFIX);
            }

            absURL.append("/").append(url);
            Logger.i("wkm", "getAbsURL() = " + absURL.toString(), true);
            url = absURL.toString();
        }
        return url;
    }

    @Override
    public int download(TaskItemInfo taskItemInfo, String displayName) {
        int result = -1;
        // Returns -1 when the task or its url or path is null, and notifies no listener in that
        // case.
        if (taskItemInfo != null && taskItemInfo.getUrl() != null
                && taskItemInfo.getFilePath() != null) {
            DownloadInfo downloadInfo = findDownloadInfo(taskItemInfo.getUrl(),
                    taskItemInfo.getFilePath());

            // A known url and path pair is resumed asynchronously with its stored priority and its
            // id returned at once; the result of the resume reaches callers only through
            // listeners.
            if (downloadInfo != null) {
                resumeItem(downloadInfo.getId(), Priority.getInstance(downloadInfo.getPriority()));
                result = downloadInfo.getId();
            } else {
                result = download(taskItemInfo.getUrl(), taskItemInfo.getFilePath(),
                        displayName, taskItemInfo.getTaskType(), taskItemInfo.getPriority(),
                        taskItemInfo.getDownloadFileSizeKey());
            }
        } else {
            Logger.w(TAG, "taskItemInfo illegal.taskItemInfo = " + taskItemInfo);
        }
        return result;
    }

    /**
     * Runs on a pool thread and returns nothing; success or failure is reported only through
     * listeners registered with addDownloadCallable.
     */
    @Override
    public void resumeItem(final int downloadId, final Priority priority) {
        Logger.i(TAG, "resumeItem downloadId = " + downloadId + " priority = " + priority, true);

        ThreadUtil.execute(new IRunnableExecuteWork() {
            public void run() {
                if (isDownloading(downloadId)) {
                    Logger.i(TAG, downloadId + " is downloading,not resume again.", true);
                } else {
                    Logger.i(TAG, "resume downloadId=" + downloadId, true);
                    DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);
                    Priority resumePriority = priority;

                    if (downloadInfo == null) {
                        Logger.i(TAG,
                                "resumeItem failed,because download table not find record.downloadId:"
                                        + downloadId, true);
                        return;
                    }

                    // A null priority falls back to the stored one, and to low when none is
                    // stored.
                    if (resumePriority == null) {
                        resumePriority = Priority
                                .getInstance(downloadInfo.getPriority() == null ? Priority.low
                                        .getValue()
                                        : downloadInfo.getPriority());
                    }

                    File file = new File(downloadInfo.getFilePath());

                    // Written before download() so the record counts as auto-stopped even if
                    // download() then declines to start it because a high priority task is
                    // running.
                    downloadInfo.setStopMode(DownloadStopMode.auto.getValue());
                    downloadDao.updateRecord(downloadInfo);

                    // Display name and size key are passed as null; they matter only when
                    // download() inserts a new record, and here the record already exists.
                    download(downloadInfo.getUrl(), file.getPath(), null, downloadInfo
                            .getHttpTaskType(), resumePriority, null);
                }

            }
        });
    }

    /**
     * Runs on a pool thread after a 3000 ms sleep. If any running task has high priority, nothing
     * is resumed.
     */
    @Override
    public void resumeAutoCancelItem() {
        ThreadUtil.execute(new IRunnableExecuteWork() {
            public void run() {
                ThreadUtil.sleepCurrentThread(3000);
                List<DownloadFileTask> allDownloading = downloadService.getAllDownloading();

                if (allDownloading != null) {
                    synchronized (allDownloading) {
                        for (DownloadFileTask downloadFileTask : allDownloading) {
                            // 判断是否有高优先级的正在下载,如果有则不自动恢复暂停的下载.
                            DownloadInfo downloadInfoItem = findDownloadInfoByLocalFilePath(downloadFileTask
                                    .getFilePath());

                            if (downloadInfoItem != null
                                    && downloadInfoItem.getPriority() == Priority.high.getValue()) {
                                return;
                            }
                        }

                        // The DAO is initialised again before the auto-cancelled records are
                        // queried.
                        downloadDao.init();

                        // 查找所有的自动暂停过的项.
                        List<DownloadInfo> allAutoCancelList = downloadDao.findAllAutoCancelRecords();

                        Logger.i(TAG, "allAutoCancelList = " + allAutoCancelList, false);
                        List<DownloadInfo> notDownloadingList = new ArrayList<DownloadInfo>();

                        for (DownloadInfo downloadInfo : allAutoCancelList) {
                            if (!isDownloading(downloadInfo.getId())) {
                                // 排除正在下载的.
                                notDownloadingList.add(downloadInfo);
                            }
                        }

                        // The first record in list order that is high or middle is resumed alone
                        // and the method ends. Example: [low A, middle B, low C] resumes only B;
                        // when B ends, the next call finds no high or middle record and resumes A
                        // and C together.
                        for (DownloadInfo downloadInfo : notDownloadingList) {
                            // 按优先级依次打开.
                            if (downloadInfo.getPriority() == Priority.high.getValue()) {
                                resumeItem(downloadInfo.getId(), Priority.high);
                                // 直接返回,以便高优先级优先下载.
                                return;
                            } else if (downloadInfo.getPriority() == Priority.middle.getValue()) {
                                resumeItem(downloadInfo.getId(), Priority.middle);
                                // 直接返回,以便优先级高优先下载.
                                return;
                            }
                        }

                        // 如果有全部启动所有的自动暂停.
                        batchResumeItem(notDownloadingList);
                    }
                }
            }
        });
    }

    /**
     * 
     * 方法描述: 批量恢复项目
     * 
     * @param downloadList
     */
    private void batchResumeItem(List<DownloadInfo> downloadList) {
        // A null list is ignored; each resumeItem call queues its own pool task, so the resumes
        // run independently and in no fixed order.
        if (downloadList != null) {
            for (DownloadInfo downloadInfo : downloadList) {
                resumeItem(downloadInfo.getId(), Priority.getInstance(downloadInfo.getPriority()));
            }
        }
    }

    /**
     * A null stop mode is treated as auto. If there is no record or the task is not running,
     * onCanceled is called at once on the calling thread; otherwise the outcome arrives later
     * through onCancelSuccess or onCancelFailed.
     */
    @Override
    public void cancel(final int downloadId,
            final ITaskCancelCallable cancelCallable,
            DownloadStopMode stopMode) {
        Logger.i(TAG, "cancel downloadId = " + downloadId, true);
        if (stopMode == null) {
            stopMode = DownloadStopMode.auto;
        }

        final DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);

        if (downloadInfo != null) {
            if (!isDownloading(downloadInfo.getId())) {
                if (cancelCallable != null) {
                    try {
                        cancelCallable.onCanceled(downloadId);
                    } catch (RuntimeException e) {
                        Logger.w(TAG, e.getLocalizedMessage(), e);
                    }
                }
                return;
            }

            if (downloadInfo != null) {
                // Only the stop mode is stored; unlike pause(), cancel leaves the status for the
                // service's status callback to set.
                downloadInfo.setStopMode(stopMode.getValue());

                downloadDao.updateRecord(downloadInfo);
            }

            SimpleDownloadInfo<?> simpleDownloadInfo = new SimpleDownloadInfo<Object>();
            simpleDownloadInfo.setUrl(downloadInfo.getUrl());
            simpleDownloadInfo.setFilePath(downloadInfo.getFilePath());
            // The service identifies the task by url and file path, not by record id.
            downloadService.cancel(simpleDownloadInfo, new ICancelCallable() {

                @Override
                public void onSuccess(SimpleDownloadInfo<?> info) {
                    if (cancelCallable != null) {
                        cancelCallable.onCancelSuccess(downloadInfo.getId());
                    }
                }

                @Override
                public void onFailed(SimpleDownloadInfo<?> info, int errorCode, String errorMsg) {
                    if (cancelCallable != null) {
                        cancelCallable.onCancelFailed(downloadInfo.getId());
                    }
                }
            });
        } else {
            if (cancelCallable != null) {
                try {
                    cancelCallable.onCanceled(downloadId);
                } catch (RuntimeException e) {
                    Logger.w(TAG, e.getLocalizedMessage(), e);
                }
            }
        }
    }

    /**
     * Same flow as cancel(), but the record is also marked pause before the service confirms.
     * download() calls this with a null callback and the auto mode to preempt lower priority
     * tasks.
     */
    public void pause(final int downloadId,
            final ITaskPauseCallable pauseCallable,
            DownloadStopMode stopMode) {

        Logger.i(TAG, "pause downloadId = " + downloadId, true);

        if (stopMode == null) {
            stopMode = DownloadStopMode.auto;
        }

        final DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);

        if (downloadInfo != null) {

            if (!isDownloading(downloadInfo.getId())) {
                if (pauseCallable != null) {
                    try {
                        pauseCallable.onPause(downloadId);
                    } catch (RuntimeException e) {
                        Logger.w(TAG, e.getLocalizedMessage(), e);
                    }
                }
                return;
            }

            if (downloadInfo != null) {
                downloadInfo.setStopMode(stopMode.getValue());
                downloadInfo.setStatus(DownloadStatus.pause.getValue());
                downloadDao.updateRecord(downloadInfo);
            }

            SimpleDownloadInfo<?> simpleDownloadInfo = new SimpleDownloadInfo<Object>();
            simpleDownloadInfo.setUrl(downloadInfo.getUrl());
            simpleDownloadInfo.setFilePath(downloadInfo.getFilePath());
            // If the service reports failure, the record has already been written as paused with
            // the given stop mode.
            downloadService.pause(simpleDownloadInfo, new IPauseCallable() {

                @Override
                public void onSuccess(SimpleDownloadInfo<?> info) {
                    if (pauseCallable != null) {
                        pauseCallable.onPauseSuccess(downloadInfo.getId());
                    }
                }

                @Override
                public void onFailed(SimpleDownloadInfo<?> info, int errorCode, String errorMsg) {
                    if (pauseCallable != null) {
                        pauseCallable.onPauseFailed(downloadInfo.getId());
                    }
                }
            });

        } else {
            if (pauseCallable != null) {
                try {
                    pauseCallable.onPause(downloadId);
                } catch (RuntimeException e) {
                    Logger.w(TAG, e.getLocalizedMessage(), e);
                }
            }
        }

    }

    /**
     * The work runs on a pool thread, so the result arrives only through removeDownloadCallable.
     */
    @Override
    public void removeDownload(final int downloadId, final IRemoveDownloadCallable removeDownloadCallable) {
        ThreadUtil.execute(new IRunnableExecuteWork() {
            public void run() {
                removeDownloadItem(downloadId, removeDownloadCallable);
            }
        });
    }

    @Override
    public void reDownload(final int downloadId, final IReDownloadCallable reDownloadCallable) {
        ThreadUtil.execute(new IRunnableExecuteWork() {
            
            @Override
            public void run() {
                final DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);
                if (downloadInfo == null) {
                    Logger.i(TAG, "reDownload failed,not find record from download table,downloadId=" + downloadId, true);
                    return;
                }

                if (isDownloading(downloadId)) {
                    pause(downloadId, new ITaskPauseCallable() {

                        @Override
                        public void onPauseSuccess(int downloadId) {
                            reDownloadProcess(downloadInfo, reDownloadCallable);
                        }

                        @Override
                        public void onPause(int downloadId) {
                            // onPause means the task had stopped before the pause request took
                            // effect, so the re-download can proceed in the same way.
                            reDownloadProcess(downloadInfo, reDownloadCallable);
                        }

                        @Override
                        public void onPauseFailed(int downloadId) {
                            if (reDownloadCallable != null) {
                                reDownloadCallable.onFailed(downloadId);
                            }
                        }
                    }, DownloadStopMode.hand);
                } else {
                    reDownloadProcess(downloadInfo, reDownloadCallable);
                }
            }
        });
    }
    
    /**
     * Deletes the file and resets the record: lengths and finish time become 0, status waitting,
     * priority middle and stop mode auto. It then starts again through download().
     */
    private void reDownloadProcess(final DownloadInfo downloadInfo, final IReDownloadCallable reDownloadCallable) {
        
        File file = new File(downloadInfo.getFilePath());
        boolean deleteOldFile = FileUtil.deleteFile(file);

        // 标记下载记录为0
        if (deleteOldFile) {
            downloadInfo.setCurrentLen(0L);
            downloadInfo.setFinishTime(0L);
            downloadInfo.setStatus(DownloadStatus.waitting.getValue());
            downloadInfo.setTotalLen(0L);
            downloadInfo.setPriority(Priority.middle.getValue());
            downloadInfo.setStopMode(DownloadStopMode.auto.getValue());

            int updateNumber = downloadDao.updateRecord(downloadInfo);

            // No updated row means the reset was not stored, so the new download is not started;
            // the log message names the file deletion even in this case.
            if (updateNumber > 0) {
                if (reDownloadCallable != null) {
                    reDownloadCallable.onSuccess(downloadInfo.getId());
                }

                // The reset record has middle priority, so this start pauses the other running
                // tasks through the preemption step in download().
                download(downloadInfo.getUrl(), file.getPath(), null, downloadInfo.getHttpTaskType(),
                        Priority.getInstance(downloadInfo.getPriority()), null);
            } else {
                Logger.i(TAG, "reDownload delete old file failed", true);
                if (reDownloadCallable != null) {
                    reDownloadCallable.onFailed(downloadInfo.getId());
                }
            }
        } else {
            Logger.i(TAG, "reDownload delete old file failed", true);
            if (reDownloadCallable != null) {
                reDownloadCallable.onFailed(downloadInfo.getId());
            }
        }
    }

    /**
     * 
     * 方法描述: 删除指定的项目
     * 
     * @param downloadId
     * @param removeDownloadCallable
     */
    private void removeDownloadItem(final int downloadId, final IRemoveDownloadCallable removeDownloadCallable) {
        // A record is required; without one the callback gets onFailed and nothing is deleted.
        final DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);
        if (downloadInfo == null) {
            Logger.i(TAG, "removeDownload failed,not find download record by downloadId:" + downloadId, true);
            if (removeDownloadCallable != null) {
                removeDownloadCallable.onFailed(downloadId);
            }
            return;
        }
        // 如果在下载,首先取消下载,然后再删除
        if (isDownloading(downloadId)) {
            cancel(downloadId, new ITaskCancelCallable() {

                @Override
                public void onCanceled(int downloadId) {
                    removeDownloadProcess(downloadInfo, removeDownloadCallable);
                }

                @Override
                public void onCancelSuccess(int downloadId) {
                    removeDownloadProcess(downloadInfo, removeDownloadCallable);
                }

                @Override
                public void onCancelFailed(int downloadId) {
                    // A failed cancel leaves both the record and the file in place.
                    Logger.i(TAG, "the task canceling,not cancel again.", true);
                    if (removeDownloadCallable != null) {
                        removeDownloadCallable.onFailed(downloadId);
                    }
                    return;
                }
            }, DownloadStopMode.hand);
        } else {
            removeDownloadProcess(downloadInfo, removeDownloadCallable);
        }

    }

    /**
     * 
     * 方法描述: 删除下载任务
     * 
     * @param downloadInfo
     * @param removeDownloadCallable
     */
    @DbTransactional
    private void removeDownloadProcess(final DownloadInfo downloadInfo, final IRemoveDownloadCallable removeDownloadCallable) {
        // The record is removed first; the file is deleted only after that succeeds, so a failed
        // removal keeps the file.
        boolean removeResult = downloadDao.removeRecord(downloadInfo.getId());

        if (removeResult) {
            for (IDownloadCallable downloadCallable : appListeners) {
                // Listeners hear of the removal before the file is deleted and before
                // removeDownloadCallable is told.
                downloadCallable.onDownloadInfoRemove(downloadInfo.getId());
            }

            FileUtil.deleteFile(new File(downloadInfo.getFilePath()));
            if (removeDownloadCallable != null) {
                removeDownloadCallable.onSuccess(downloadInfo.getId());
            }

        } else {
            Logger.i(TAG, "removeDownload failed. downloadInfo:" + downloadInfo, true);
            if (removeDownloadCallable != null) {
                removeDownloadCallable.onFailed(downloadInfo.getId());
            }
        }
    }

    @Override
    public DownloadInfo findDownloadInfo(String url, String filePath) {
        // Matches on the exact url and path pair; download() uses it to decide whether a request
        // refers to a known record.
        return downloadDao.findRecord(url, filePath);
    }

    @Override
    public List<DownloadInfo> findDownloadInfo(String filePath) {
        // Returns every record with this path whatever its URL; download() uses it to refuse a
        // second URL for a path already in use.
        return downloadDao.findRecord(filePath);
    }

    @Override
    public DownloadInfo findDownloadInfoByLocalFilePath(String filePath) {
        // The lookup every service callback uses to turn a reported file path back into a record.
        return downloadDao.findRecordByFilePath(filePath);
    }

    @Override
    public DownloadInfo findDownloadInfo(int downloadId) {
        return downloadDao.findRecordById(downloadId);
    }

    @Override
    public void addDownloadCallable(IDownloadCallable downloadCallable) {
        // Duplicate registrations are rejected by equals, so each listener is called once per
        // event.
        if (!appListeners.contains(downloadCallable)) {
            appListeners.add(downloadCallable);
        } else {
            Logger.w(TAG, "this download callable already exist,not add again. object: "
                    + downloadCallable);
        }
    }

    @Override
    public void removeDownloadCallable(IDownloadCallable downloadCallable) {
        Logger.i(TAG, "remove downloadCallable.", true);
        appListeners.remove(downloadCallable);
    }

    @Override
    public void addDownloadFileFilter(IDownloadFileFilter downloadFileFilter) {
        // Filters are handed straight to the download service; this class keeps no copy.
        downloadService.addDownloadFileFilter(downloadFileFilter);
    }

    @Override
    public void removeDownloadFileFilter(IDownloadFileFilter downloadFileFilter) {
        downloadService.removeDownloadFileFilter(downloadFileFilter);
    }

    @Override
    public boolean isDownloading(int downloadId) {
        // A running task is found by the record's file path; an id with no record counts as not
        // running.
        DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);
        return downloadInfo != null && downloadService.isDownloading(downloadInfo.getFilePath());
    }

    @Override
    public boolean isDownloading(String filePath) {

        // A null path is reported as not downloading instead of being passed to the service.
        if (filePath == null) {
            Logger.w(TAG, "filePath is null filePath = " + filePath);
            return false;
        }

        return downloadService.isDownloading(filePath);
    }

    @Override
    public DownloadMatchInfo findDownloadMatchInfo(int downloadId) {
        DownloadInfo downloadInfo = findDownloadInfo(downloadId);
        if (downloadInfo == null) {
            Logger.i(TAG, "findDownloadMatchInfo downloadInfo is null.", true);
            return DownloadMatchInfo.downloadInfoNotExisted;
        }

        // A running download counts as a match whatever its current size.
        if (isDownloading(downloadId)) {
            Logger.i(TAG,
                    "findDownloadMatchInfo downloadId:" + downloadId
                            + " is downloading. file length match.", true);
            return DownloadMatchInfo.downloadInfoMatch;
        }

        File downloadFile = new File(downloadInfo.getFilePath());
        // Example: total length 2048 and 2048 bytes on disk gives a match. A missing file has
        // length 0, so a record whose total length is still 0 also matches.
        return downloadFile.length() == downloadInfo.getTotalLen().longValue() ?
                DownloadMatchInfo.downloadInfoMatch : DownloadMatchInfo.downloadInfoMismatch;
    }

    @Override
    public DownloadMatchInfo findDownloadMatchInfo(String filePath) {
        List<DownloadInfo> downloadInfoList = findDownloadInfo(filePath);
        if (downloadInfoList.isEmpty()) {
            Logger.i(TAG, "findDownloadMatchInfo downloadInfo is null. filePath = " + filePath,
                    true);
            return DownloadMatchInfo.downloadInfoNotExisted;
        }
        // When several records share the path, only the first one returned by the DAO is checked.
        return findDownloadMatchInfo(downloadInfoList.get(0).getId());
    }

    @Override
    public List<DownloadInfo> findAllFailedDownloadInfo() {
        // Selects every record whose status is not finished, which includes waiting, paused and
        // running records as well as failed ones.
        String sql = " SELECT * FROM " + downloadDao.getTableName() + " where status != "
                + DownloadStatus.finished.getValue();

        return downloadDao.query(sql, new String[0], DownloadInfo.class);
    }
}
