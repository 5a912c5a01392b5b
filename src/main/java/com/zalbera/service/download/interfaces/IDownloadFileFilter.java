/*
 * Checks run against a download item with success and failure callbacks; DownloadServiceImpl
 * passes its shared filter list to each DownloadFileHttpCallable.
 */
package com.zalbera.service.download.interfaces;

import com.zalbera.service.download.entity.DownloadItemInfo;

public interface IDownloadFileFilter {

	public boolean checkFile(DownloadItemInfo downloadItemInfo);
	
	public void onCheckSuccess(DownloadItemInfo downloadItemInfo);
	
	public void onCheckFailed(DownloadItemInfo downloadItemInfo, int errorCode, String errorMsg);
}
