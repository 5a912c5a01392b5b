/*
 * Orders the states of a download. Each constant carries an explicit int from 0 to 6, returned by
 * getValue.
 */
package com.zalbera.service.download.entity;

/**
 * 下载状态，值保存在数据库中
 */
public enum DownloadStatus {
	/**
	 * The values are explicit, so reordering the constants changes ordinal() but not getValue.
	 */
	waitting(0), starting(1), downloading(2), pause(3), cancel(4), finished(5), failed(6);

	private final int value;

	private DownloadStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
