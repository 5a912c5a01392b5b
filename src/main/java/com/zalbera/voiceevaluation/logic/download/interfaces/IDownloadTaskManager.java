package com.zalbera.voiceevaluation.logic.download.interfaces;

import com.zalbera.voiceevaluation.logic.download.callable.IDownloadTaskCallable;
import com.zalbera.voiceevaluation.logic.download.callable.IRemoveDownloadTaskCallable;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadTaskInfo;

/**
 * MODULE：管理下载任务。<BR>
 * ClassName:IDownloadTaskManager.java<br/>
 *
 */
public interface IDownloadTaskManager {
	
	/**
	 * 
	 * download:执行下载方法。<br/>
	 * 
	 * @param downloadTaskInfo 下载任务
	 * @param downloadTaskCallable 回调执行
	 * @return 下载任务ID
	 */
	Integer download(DownloadTaskInfo downloadTaskInfo, IDownloadTaskCallable downloadTaskCallable);

	/**
	 * 
	 * resume:恢复下载。<br/>
	 * 
	 * @param taskId 任务ID
	 * @param downloadTaskCallable 回调执行
	 */
	void resume(Integer taskId, IDownloadTaskCallable downloadTaskCallable);
	
	/**
	 * 
	 * reDownload:重新下载。<br/>
	 * 
	 * @param downloadTaskId 任务ID
	 * @param downloadTaskCallable 回调执行
	 */
	void reDownload(Integer downloadTaskId, IDownloadTaskCallable downloadTaskCallable);
	
	/**
	 * 
	 * remove:删除下载。<br/>
	 * 
	 * @param downloadTaskId 任务ID
	 * @param removeDownloadTaskCallable 回调执行
	 */
	void remove(Integer downloadTaskId, IRemoveDownloadTaskCallable removeDownloadTaskCallable);
	
}
