/*
 * Pairs a download's url and file path with the HttpTask that runs it; DownloadServiceImpl sets
 * the HttpTask before starting it, and cancel and pause reach the transfer through it.
 */
package com.zalbera.service.download.entity;

import com.zalbera.service.entity.BaseEntity;
import com.zalbera.service.net.http.core.callable.HttpTask;

public class DownloadFileTask extends DownloadItemInfo{

	private static final long serialVersionUID = 1L;
	/**
	 * transient, so a deserialized copy comes back with null here.
	 */
	private transient HttpTask<? extends BaseEntity<?>> httpTask;
	public DownloadFileTask(String url, String filePath) {
		super(url, filePath);
	}
	public DownloadFileTask(){
		
	}
	public HttpTask<? extends BaseEntity<?>> getHttpTask() {
		return httpTask;
	}
	public void setHttpTask(HttpTask<? extends BaseEntity<?>> httpTask) {
		this.httpTask = httpTask;
	}
	@Override
	public DownloadItemInfo copyEntity() {
		return super.copyEntity();
	}
}
