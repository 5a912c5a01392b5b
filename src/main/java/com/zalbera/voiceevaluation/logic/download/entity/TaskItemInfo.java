/*
 * Describes one file to fetch: its URL, target path, task type, priority and the key used for its
 * size. Values come in only through the five-argument constructor and are read through the
 * getters.
 */
package com.zalbera.voiceevaluation.logic.download.entity;

import com.zalbera.service.entity.BaseEntity;

/**
 * 下载任务中的一个文件
 */
public class TaskItemInfo extends BaseEntity<TaskItemInfo> {

	private static final long serialVersionUID = 1L;

	private String url;

	private String filePath;

	private String taskType;

	private Priority priority;

	private String downloadFileSizeKey;

	/**
	 * All five fields stay null here, and the class has no setters to fill them later.
	 */
	public TaskItemInfo() {
	}

	public TaskItemInfo(String url, String filePath, String taskType, Priority priority, String downloadFileSizeKey) {
		this.url = url;
		this.filePath = filePath;
		this.taskType = taskType;
		this.priority = priority;
		this.downloadFileSizeKey = downloadFileSizeKey;
	}

	public String getUrl() {
		return url;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getTaskType() {
		return taskType;
	}

	public Priority getPriority() {
		return priority;
	}

	public String getDownloadFileSizeKey() {
		return downloadFileSizeKey;
	}

	@Override
	public String toString() {
		return "TaskItemInfo [url=" + url + ", filePath=" + filePath + ", taskType=" + taskType + ", priority="
				+ priority + ", downloadFileSizeKey=" + downloadFileSizeKey + "]";
	}
}
