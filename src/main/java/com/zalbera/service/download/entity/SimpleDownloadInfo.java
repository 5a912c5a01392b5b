/*
 * Holds the two strings a download needs, a source url and a local file path. Subclasses such as
 * DownloadItemInfo build on it, and the type parameter is passed on unchanged to BaseEntity.
 */
package com.zalbera.service.download.entity;

import com.zalbera.service.entity.BaseEntity;

/**
 * 下载的最小描述：地址和本地路径
 */
public class SimpleDownloadInfo<T> extends BaseEntity<T> {

	private static final long serialVersionUID = 1L;

	private String url;

	private String filePath;

	/**
	 * Leaves both url and filePath null.
	 */
	public SimpleDownloadInfo() {
	}

	public SimpleDownloadInfo(String url, String filePath) {
		this.url = url;
		this.filePath = filePath;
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
}
