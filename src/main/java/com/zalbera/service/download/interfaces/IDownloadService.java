/*
 * Contract for starting, cancelling, pausing and querying file downloads, with filters that can be
 * attached or removed at any time. The implementation keys downloads by local file path; pause and
 * cancel report through their own callbacks, while download errors go to the service's
 * IDownloadServiceCallable.
 */
package com.zalbera.service.download.interfaces;

import com.zalbera.service.download.entity.DownloadFileTask;
import com.zalbera.service.download.entity.DownloadItemInfo;
import com.zalbera.service.download.entity.SimpleDownloadInfo;
import com.zalbera.service.pool.interfaces.IPoolParameter;

import java.util.List;

public interface IDownloadService {
	public DownloadItemInfo download(String url, String filePath,
			IPoolParameter poolParameter);

	public void cancel(SimpleDownloadInfo<?> downloadItemInfo,
			ICancelCallable cancelCallable);

	public void pause(SimpleDownloadInfo<?> downloadItemInfo,
			IPauseCallable pauseCallable);

	public void addDownloadFileFilter(IDownloadFileFilter downloadFileFilter);

	public void removeDownloadFileFilter(IDownloadFileFilter downloadFileFilter);

	public boolean isDownloading(DownloadItemInfo downloadItemInfo);

	public boolean isDownloading(String localFilePath);

	public List<DownloadFileTask> getAllDownloading();
	
	/**
	 * Cancels any download for filePath and then starts it again; the implementation returns null.
	 */
	public DownloadItemInfo reDownload(String url, String filePath,
			IPoolParameter poolParameter);
}
