/*
 * Streams a download response to disk, appending to any partly downloaded file so that a transfer
 * resumes from the bytes already present. The constructor records the existing file length as
 * breakPoint. addHttpHeader sends the current length as a range header, and onHandleResponseData
 * reports the total length, checks the filter, then copies the body in 512-byte reads, checking
 * for cancel and pause before each write and verifying the byte count at the end. Status changes
 * are handed to ThreadUtil.execute. Total-length, progress and error notifications are called
 * directly while holding the callback object's lock, and their RuntimeExceptions are logged.
 */
package com.zalbera.service.download.callable;

import com.zalbera.service.download.entity.DownloadFileTask;
import com.zalbera.service.download.entity.DownloadItemInfo;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.download.interfaces.IDownloadFileFilter;
import com.zalbera.service.download.interfaces.IDownloadServiceCallable;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.entity.HttpRequestKey;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;
import org.apache.commons.io.IOUtils;
import com.zalbera.service.utils.file.FileUtil;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 具体文件下载回调
 *
 */
public class DownloadFileHttpCallable extends AbstractFileHttpCallable {
    private static final String TAG = DownloadFileHttpCallable.class.getSimpleName();
    private List<IDownloadFileFilter> downloadFileFilterList;
    /**
     * Bytes already on disk when this callable was built; every reported position adds this
     * offset.
     */
    private long breakPoint = 0;

    private static final int DATA_BUFFER_LEN = 512;

    private IDownloadServiceCallable downloadCallable;

    public DownloadFileHttpCallable(DownloadFileTask downloadFileTask, IDownloadServiceCallable downloadCallable, List<IDownloadFileFilter> downloadFileFilterList) {
        super(downloadFileTask);
        this.downloadFileFilterList = downloadFileFilterList;
        this.downloadCallable = downloadCallable;
        // Seeding the task's current length makes progress start from the existing bytes rather
        // than from zero.
        breakPoint = getFile().length();
        this.downloadFileTask.setCurrentLength(breakPoint);
    }

    @Override
    public void onHandleResponseData(HttpEntity httpEntity) {
        InputStream is = null;

        if (httpEntity == null) {
            Logger.w(TAG, "httpEntity is null .");
            return;
        }
        // Length of this response only (the remaining bytes when resuming), or -1 when unknown.
        long dataLength = httpEntity.getContentLength();
        try {
            is = httpEntity.getContent();
        } catch (IOException e) {
            Logger.e(TAG, "download file occur error.", e);
            getHttpService().abortRequest();
            throw new HttpException(ServiceExceptionCode.httpIOExceptionCode.getCodeValue(), e.getLocalizedMessage());
        }

        if (getFile() == null) {
            Logger.e(TAG, "file object is null.");
            if (getHttpService() != null) {
                getHttpService().abortRequest();
            }
            return;
        }

        /*获取方法执行开始的时间 */
        long startTime = System.currentTimeMillis();

        // 当前时间
        long currentTime = 0;
        // 方法执行时间
        long useTime = 0;
        //当前获取到的下载数据长度
        long getLen = 0;
        //一次获取数据到输入流中的长度
        int bufferLen = -1;
        //当前的正在下载的文件大小
        long totalLength = breakPoint + dataLength;
        // Full file size, e.g. 4000 bytes on disk + 6000 in this response = 10000.
        receiveTotalLength(totalLength);

        // A filtered response fails with fileNotPassFilterCode before any byte is written or the
        // downloading status is set.
        boolean isFiltered = getHttpService().filterResponseData(httpEntity, totalLength);
        if (isFiltered) {
            throw new HttpException(ServiceExceptionCode.fileNotPassFilterCode.getCodeValue(), "file is filter.");
        }
        //改变为下载中状态
        downloadStatusChange(DownloadStatus.downloading);

        BufferedOutputStream fileOut = null;
        byte[] buffer = new byte[DATA_BUFFER_LEN];
        int count = 0;
        //距上次计算速度以来获取到的数据长度
        long destGetLength = 0;
        long speed = 0;

        long lastTime = startTime;
        /*记录下载数据的大小容器*/
        long tmp = 0;
        try {
            if (!FileUtil.makeDir(getFile().getParentFile())) {
                throw new HttpException(ServiceExceptionCode.ioExceptionCode.getCodeValue(), getFile().getParentFile() + " make error.");
            }

            // Append mode (true) keeps the breakPoint bytes and writes the new data after them.
            fileOut = new BufferedOutputStream(new FileOutputStream(getFile(), true));
            bufferLen = is.read(buffer);
            while (bufferLen != -1) {
                // The cancel and pause codes thrown here are the ones onDownloadError maps to the
                // cancel and pause statuses.
                if (getHttpService().isCancel()) {
                    throw new HttpException(ServiceExceptionCode.taskCancelCode.getCodeValue(), "task is cancel.");
                }
                if (getHttpService().isPause()) {
                    throw new HttpException(ServiceExceptionCode.taskPauseCode.getCodeValue(), "task is pause.");
                }
                //处理已经获取到数据，首先记录返回数据的个数
                fileOut.write(buffer, 0, bufferLen);
                getLen += bufferLen;
                tmp += bufferLen;
                destGetLength += bufferLen;
                count++;

                // 当获取的数据每大于总大小的10%的时候就通知更新进度 或者 循环超过5000次 都进行进度通知
                if (((10 * tmp) / totalLength) >= 1 || count >= 5000) {
                    //通知下载进度
                    currentTime = System.currentTimeMillis();
                    // A report happens once tmp reaches a tenth of totalLength, or after 5000
                    // reads. With totalLength 10000, 1024 bytes (two reads) trigger it. Speed is
                    // in bytes per second: 1024 bytes over 50 ms gives 1024 * 1000 / 50 = 20480.
                    // When no time has elapsed, the previous speed is kept.
                    useTime = currentTime - lastTime;
                    lastTime = currentTime;
                    if (useTime > 0) {
                        speed = destGetLength * 1000 / useTime;
                    }
                    count = 0;
                    destGetLength = 0;
                    tmp = 0;
                    downloadLengthChange(breakPoint + getLen, totalLength, speed);
                }
                bufferLen = is.read(buffer);
            }
            fileOut.close();
            is.close();
            //判断是否下载成功
            if (dataLength != getLen) {
                // getLen counts only this response's bytes, so it is compared with dataLength, not
                // totalLength.
                throw new HttpException(ServiceExceptionCode.httpFileLengthErrorCode.getCodeValue(), "dataLength != getLen,dataLength=" + dataLength + ";getLen =" + getLen + ", download failed.");
            }
            // A final report covers bytes read since the last threshold, so listeners see the end
            // position.
            downloadLengthChange(breakPoint + getLen, totalLength, speed);
            onDownloadSuccess();
        } catch (IOException e) {
            if (getHttpService() != null) {
                // The request is aborted before the IOException is rethrown as an HttpException
                // with ioExceptionCode.
                getHttpService().abortRequest();
            }
            throw new HttpException(ServiceExceptionCode.ioExceptionCode.getCodeValue(), e);
        } catch (HttpException e) {
            if (getHttpService() != null) {
                getHttpService().abortRequest();
            }
            // HttpExceptions, including cancel and pause, are rethrown unchanged after the abort.
            throw e;
        } finally {
            if (null != fileOut) {
                // On the normal path the streams are already closed; closeQuietly tolerates a
                // second close and swallows failures.
                IOUtils.closeQuietly(fileOut);
            }
            if (null != httpEntity) {
                IOUtils.closeQuietly(is);
            }
        }
    }

    @Override
    public void onTaskStart() {
        Logger.i(TAG, "download Start download id = " + downloadFileTask, true);
        super.onTaskStart();
        // The starting status follows the base class's own start handling.
        downloadStatusChange(DownloadStatus.starting);
    }

    /**
     * 下载文件改变回调
     * @param getLength 获取到的数据长度
     * @param totalLength 对应下载的文件的总长度
     * @param speed 对应下载时候的下载速度
     */
    private void downloadLengthChange(long getLength, long totalLength, long speed) {
        // The task is updated before the snapshot is taken, so the listener sees the new length.
        downloadFileTask.setCurrentLength(getLength);

        if (null != downloadCallable) {
            DownloadItemInfo downloadItemInfo = downloadFileTask.copyEntity();
            synchronized (downloadCallable) {
                try {
                    // The progress fraction is position over total, e.g. 5000 / 10000 = 0.5.
                    downloadCallable.onCurrentSizeChanged(downloadItemInfo, (double) getLength / (double) totalLength, speed);
                } catch (RuntimeException e) {
                    Logger.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        }
    }


    @Override
    public void onTaskWait() {
        super.onTaskWait();
        downloadStatusChange(DownloadStatus.waitting);
    }

    @Override
    public void onDownloadSuccess() {
        super.onDownloadSuccess();
        downloadStatusChange(DownloadStatus.finished);
        // Even after finishing, cancel and pause listeners are told if a cancel or pause was
        // requested.
        onTaskCancel();
    }

    private void onTaskCancel() {
        // Told only when a cancel or pause was requested: the cancel listener of either, the
        // pause listener of a pause.
        if (getHttpService().isCancel() || getHttpService().isPause()) {
            if (cancelCallable != null) {
                DownloadItemInfo downloadItemInfo = downloadFileTask.copyEntity();
                cancelCallable.onSuccess(downloadItemInfo);
            }
            if (getHttpService().isPause() && pauseCallable != null) {
                pauseCallable.onSuccess(downloadFileTask.copyEntity());
            }
        }
    }

    /**
     * 下载状态改变回调
     *
     * @param downloadStatus
     */
    private void downloadStatusChange(final DownloadStatus downloadStatus) {
        downloadFileTask.setStatus(downloadStatus);

        if (null != downloadCallable) {
            synchronized (downloadCallable) {
                ThreadUtil.execute(new IRunnableExecuteWork() {
                    // The snapshot is taken when the work object is created, inside the lock and
                    // after setStatus, not when run() executes.
                    DownloadItemInfo downloadItemInfo = downloadFileTask.copyEntity();
                    @Override
                    public void run() {
                        downloadCallable.onDownloadStatusChanged(downloadItemInfo);
                        // Only the success callback is wrapped, and it runs after the status
                        // callback. A RuntimeException from onDownloadStatusChanged is not caught
                        // here.
                        if (DownloadStatus.finished == downloadStatus) {
                            try {
                                downloadCallable.onDownloadSuccess(downloadItemInfo);
                            } catch (RuntimeException e) {
                                Logger.e(TAG, e.getLocalizedMessage(), e);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取到请求文件的总大小
     *
     * @param totalLength
     */
    private void receiveTotalLength(long totalLength) {
        // totalLength includes breakPoint, so listeners get the whole file size, not just this
        // response's length.
        downloadFileTask.setTotalLength(totalLength);
        if (null != downloadCallable) {
            DownloadItemInfo downloadItemInfo = downloadFileTask.copyEntity();
            synchronized (downloadCallable) {
                try {
                    downloadCallable.onTotalLengthReceived(downloadItemInfo);
                } catch (RuntimeException e) {
                    Logger.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        }
    }

    /**
     * 下载错误回调
     *
     * @param errorCode
     * @param errorMsg
     */
    private void downloadError(int errorCode, String errorMsg) {
        if (null != downloadCallable) {
            DownloadItemInfo downloadItemInfo = downloadFileTask.copyEntity();
            synchronized (downloadCallable) {
                try {
                    downloadCallable.onDownloadError(downloadItemInfo, errorCode, errorMsg);
                } catch (RuntimeException e) {
                    Logger.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        }
    }


    @Override
    public void addHttpHeader(Map<String, String> headerFields) {
        super.addHttpHeader(headerFields);

        if (getFile() == null) {
            Logger.e(TAG, "file object is null.");
            return;
        }

        long point = getFile().length();
        if (point > 0) {//断点续传
            Logger.i(TAG, "testlength url:" + getHttpService().getUrl() + " path:" + getFile().getPath() + " point:" + point, true);
            // The header value is the local byte count as a decimal string, e.g. 4000 becomes
            // "4000", so the server is asked to start after those bytes.
            headerFields.put(HttpRequestKey.HEAD_RANGE, String.valueOf(point));// 从文件的什么位置开始请求
        }
    }

    @Override
    protected void onDownloadError(int errorCode, String errorMsg) {
        // Cancel and pause codes get their own statuses; any other code, including an HTTP
        // response code, becomes failed. The error listener is then called, followed by the cancel
        // and pause listeners.
        if (ServiceExceptionCode.taskCancelCode.getCodeValue() == errorCode) {
            downloadStatusChange(DownloadStatus.cancel);
        } else if (ServiceExceptionCode.taskPauseCode.getCodeValue() == errorCode) {
            downloadStatusChange(DownloadStatus.pause);
        } else {
            downloadStatusChange(DownloadStatus.failed);
        }
        downloadError(errorCode, errorMsg);
        onTaskCancel();
    }

    @Override
    public boolean filterResponseData(Long responseLen) {
        // A true result means the response is rejected: either the base check or any download
        // filter rejects it.
        boolean result = super.filterResponseData(responseLen);
        boolean isPass = true;
        if (downloadFileFilterList != null) {
            DownloadItemInfo downloadItemInfo = downloadFileTask.copyEntity();
            synchronized (downloadFileFilterList) {
                for (IDownloadFileFilter downloadFileFilter : downloadFileFilterList) {
                    // Filters are asked in order with the live task. Each passing filter gets
                    // onCheckSuccess with the snapshot. The first rejecting filter gets
                    // onCheckFailed, and the loop stops, so later filters are never asked. An
                    // empty or null list leaves isPass true.
                    if (downloadFileFilter.checkFile(downloadFileTask) && isPass) {
                        isPass = true;
                    } else {
                        isPass = false;
                    }
                    if (isPass) {
                        downloadFileFilter.onCheckSuccess(downloadItemInfo);
                    } else {
                        downloadFileFilter.onCheckFailed(downloadItemInfo, ServiceExceptionCode.filePassFilterCode.getCodeValue(), "file not pass filter");
                        break;
                    }
                }
            }
        }
        return result || !isPass;
    }
}
