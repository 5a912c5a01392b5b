/*
 * One row linking a task to a download: taskId names the task, downloadId the download, and the
 * status is kept as text.
 */
package com.zalbera.voiceevaluation.logic.download.entity;

import com.zalbera.service.db.annotations.DbTables;

/**
 * t_download_taskInfo的一行：任务中的一个下载
 */
@DbTables(tableName = "t_download_taskInfo")
public class DownloadTaskDb {

	/**
	 * Boxed Integers let a row that has not been saved yet leave id and taskId null.
	 */
	private Integer id;

	private Integer taskId;

	private String downloadId;

	/**
	 * Kept as a String, unlike DownloadInfo.status, which is an Integer.
	 */
	private String downloadStatus;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	@Override
	public String toString() {
		return "DownloadTaskDb [id=" + id + ", taskId=" + taskId + ", downloadId=" + downloadId + ", downloadStatus="
				+ downloadStatus + "]";
	}
}
