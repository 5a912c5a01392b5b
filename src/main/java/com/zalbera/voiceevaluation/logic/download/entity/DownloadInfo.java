/*
 * One row of the download table, mapped by the DbTables annotation. An instance tracks a single
 * download from URL to file path, with its progress counters, start and finish times, owning user,
 * task type, priority and stop mode.
 */
package com.zalbera.voiceevaluation.logic.download.entity;

import com.zalbera.service.db.annotations.DbTables;
import com.zalbera.service.entity.BaseEntity;

/**
 * t_downloadInfo的一行。字段为包装类型，未设置的字段为null，按例查询时不参与条件
 */
@DbTables(tableName = "t_downloadInfo")
public class DownloadInfo extends BaseEntity<DownloadInfo> {

	/**
	 * A fixed value lets serialized instances still be read after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so a row that has not been saved yet can carry a null id instead of 0.
	 */
	private Integer id;

	private String url;

	private String filePath;

	private String displayName;

	private Integer status;

	/**
	 * totalLen and currentLen are Long, so lengths above Integer.MAX_VALUE, about 2.1 billion,
	 * still fit.
	 */
	private Long totalLen;

	private Long currentLen;

	/**
	 * startTime and finishTime stay null until set, so a query-by-example object built without
	 * them puts no condition on time.
	 */
	private Long startTime;

	private Long finishTime;

	private String userId;

	private String httpTaskType;

	private Integer priority;

	private Integer stopMode;

	private String downloadMaxSizeKey;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(Long totalLen) {
		this.totalLen = totalLen;
	}

	public Long getCurrentLen() {
		return currentLen;
	}

	public void setCurrentLen(Long currentLen) {
		this.currentLen = currentLen;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Long finishTime) {
		this.finishTime = finishTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHttpTaskType() {
		return httpTaskType;
	}

	public void setHttpTaskType(String httpTaskType) {
		this.httpTaskType = httpTaskType;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getStopMode() {
		return stopMode;
	}

	public void setStopMode(Integer stopMode) {
		this.stopMode = stopMode;
	}

	public String getDownloadMaxSizeKey() {
		return downloadMaxSizeKey;
	}

	public void setDownloadMaxSizeKey(String downloadMaxSizeKey) {
		this.downloadMaxSizeKey = downloadMaxSizeKey;
	}

	@Override
	public String toString() {
		// Prints every field, with unset ones shown as "null", so a log line shows which fields a
		// query example left empty.
		return "DownloadInfo [id=" + id + ", url=" + url + ", filePath=" + filePath + ", displayName=" + displayName + ", status=" + status + ", totalLen=" + totalLen + ", currentLen=" + currentLen + ", startTime=" + startTime + ", finishTime=" + finishTime + ", userId=" + userId + ", httpTaskType=" + httpTaskType + ", priority=" + priority + ", stopMode=" + stopMode + ", downloadMaxSizeKey=" + downloadMaxSizeKey + "]";
	}
}
