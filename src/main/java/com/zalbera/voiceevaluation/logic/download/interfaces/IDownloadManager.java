package com.zalbera.voiceevaluation.logic.download.interfaces;

import com.zalbera.service.download.interfaces.IDownloadFileFilter;
import com.zalbera.voiceevaluation.logic.download.callable.IDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IReDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IRemoveDownloadCallable;
import com.zalbera.voiceevaluation.logic.download.callable.ITaskCancelCallable;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadInfo;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadMatchInfo;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadStopMode;
import com.zalbera.voiceevaluation.logic.download.entity.Priority;
import com.zalbera.voiceevaluation.logic.download.entity.TaskItemInfo;

import java.util.List;

/**
 * 
 * ClassName:IDownloadManager<br/>
 * <br/>
 * 下载管理器。<br/>
 * 
 */
public interface IDownloadManager {
	
	/**
	 * 
	 * download:下载文件。<br/>
	 * 
	 * @param taskItemInfo 下载子任务信息。
	 * @param taskName 任务名称。
	 * @return downloadTaskID，下载任务的唯一ID。
	 */
	int download(TaskItemInfo taskItemInfo, final String taskName);
	
	/**
	 * 
	 * download:下载文件。<br/>
	 * 
	 * @param url 文件的地址，即文件的下发地址，如：http://ip:port/pathname/filename.xxx
	 * @param filePath 文件本地路径，即文件存放在本地数据的Location。
	 * @param displayName 文件名，文件的显示名称。
	 * @param taskType 下载类型，即下载线程池的类型(ThreadPoolConstant)。
	 * @param priority 文件的优先级
	 * @param downloadFileSizeKey 文件大小上限的配置key
	 * @return downloadTaskID，下载任务的唯一ID。
	 */
	int download(String url, String filePath, String displayName, String taskType, Priority priority, String downloadFileSizeKey);
	
	/**
	 * 
	 * resumeItem:恢复下载。<br/>
	 * 
	 * @param downloadId 文件下载ID
	 * @param priority 文件的优先级
	 */
	void resumeItem(int downloadId, Priority priority);
	
	/**
	 * 
	 * resumeAutoCancelItem:恢复自动下载。<br/>
	 * 
	 * 
	 */
	void resumeAutoCancelItem();
	
	/**
	 * 
	 * 重新下载。<br/>
	 * 
	 * @param downloadId 文件下载ID
	 */
	void reDownload(int downloadId, IReDownloadCallable reDownloadCallable);

	/**
	 * 
	 * removeDownload:删除下载。<br/>
	 * 
	 * @param downloadId
	 */
	void removeDownload(int downloadId, IRemoveDownloadCallable removeDownloadCallable);
	
	/**
	 * 
	 * cancel:取消下载。<br/>
	 * 
	 * @param downloadId 文件下载ID
	 * @param taskCancelCallable 回调方法
	 */
	void cancel(int downloadId, ITaskCancelCallable taskCancelCallable, DownloadStopMode downloadStopMode);
	
	/**
	 * 
	 * findDownloadMatchInfo:根据downloadId查询DownloadMatchInfo<br/>
	 * 
	 * @param downloadId
	 * @return
	 */
	DownloadMatchInfo findDownloadMatchInfo(int downloadId);
	
	/**
	 * 
	 * findDownloadMatchInfo:根据文件本地路径查询DownloadMatchInfo<br/>
	 * 
	 * @param filePath
	 * @return
	 */
	DownloadMatchInfo findDownloadMatchInfo(String filePath);
	
	/**
	 * 
	 * findDownloadInfo:根据downloadId查询DownloadInfo<br/>
	 * 
	 * @param downloadId
	 * @return
	 */
	DownloadInfo findDownloadInfo(int downloadId);
	
	/**
	 * 
	 * findDownloadInfo:通过url和文件本地路径检索匹配的下载对象。<br/>
	 * 
	 * @param url
	 * @param filePath
	 * @return
	 */
	DownloadInfo findDownloadInfo(String url, String filePath);
	
	/**
	 * 
	 * findDownloadInfo:根据文件本地路径查询下载文件数据。<br/>
	 * 
	 * @param filePath
	 * @return
	 */
	List<DownloadInfo> findDownloadInfo(String filePath);
	
	/**
	 * 
	 * isDownloading:根据文件本地路径查重是否处于下载中。<br/>
	 * 
	 * @param filePath
	 * @return
	 */
	boolean isDownloading(String filePath);
	
	/**
	 * 
	 * isDownloading:根据资源downloadId检查是否处于下载中。<br/>
	 * 
	 * @param downloadId
	 * @return
	 */
	boolean isDownloading(int downloadId);
	
    /**
     * 
     * addDownloadCallable:<br/>
     * 
     * @param downloadCallable
     */
	public abstract void addDownloadCallable(IDownloadCallable downloadCallable);
	
    /**
     * 
     * removeDownloadCallable:<br/>
     * 
     * @param downloadCallable
     */
	public abstract void removeDownloadCallable(IDownloadCallable downloadCallable);
	
	/**
	 * 
	 * getAbsURL:获取文件绝对路径<br/>
	 * 
	 * @param fileURL
	 * @return
	 */
	String getAbsURL(String fileURL);
	
	/**
	 * 
	 * findDownloadInfoByLocalFilePath:根据文件本地路径查询下载文件数据。<br/>
	 * 
	 * @param localFilePath
	 * @return
	 */
	DownloadInfo findDownloadInfoByLocalFilePath(String localFilePath);
	
	/**
	 * 
	 * findAllFailedDownloadInfo:<br/>
	 * 
	 * @return
	 */
	List<DownloadInfo> findAllFailedDownloadInfo();
	
	/**
	 * Filters are added to and removed from the manager by the same object reference.
	 */
	void addDownloadFileFilter(IDownloadFileFilter downloadFileFilter);
	
	void removeDownloadFileFilter(IDownloadFileFilter downloadFileFilter);

}
