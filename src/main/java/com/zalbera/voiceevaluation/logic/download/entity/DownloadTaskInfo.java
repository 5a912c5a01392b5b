/*
 * Describes one download task made of several file items, each a TaskItemInfo, under a shared task
 * name. It only holds these two fields, and toString prints both so a whole task can be written to
 * the log in one line.
 */
package com.zalbera.voiceevaluation.logic.download.entity;

import com.zalbera.service.entity.BaseEntity;

import java.util.List;

/**
 * MODULE：下载任务可以包含多个子任务。主要用于下载包含多个文件的情况。<BR>
 * ClassName:DownloadTaskInfo.java<br/>
 *
 */
public class DownloadTaskInfo extends BaseEntity<DownloadTaskInfo> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Sub-downloads of the task; DownloadTaskManagerImpl.download rejects a task whose list is
	 * null or empty.
	 */
	private List<TaskItemInfo> taskItemInfoList;
	
	private String taskName;
	
	
	public List<TaskItemInfo> getTaskItemInfoList() {
		return taskItemInfoList;
	}
	
	public void setTaskItemInfoList(List<TaskItemInfo> taskItemInfoList) {
		this.taskItemInfoList = taskItemInfoList;
	}

	/**
	 * @return taskName
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * @param taskName 设置 taskName 属性
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	@Override
	public String toString() {
		return "DownloadTaskInfo{" +
                "taskName='" + taskName + '\'' +
                ", taskItemInfoList=" + taskItemInfoList +
                '}';
	}


}
