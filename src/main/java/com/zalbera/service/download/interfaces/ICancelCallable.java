/*
 * Receives the outcome of a cancel request; DownloadServiceImpl reports onSuccess when nothing is
 * listed for the path.
 */
package com.zalbera.service.download.interfaces;

import com.zalbera.service.download.entity.SimpleDownloadInfo;

public interface ICancelCallable {
	public void onSuccess(SimpleDownloadInfo<?> downloadItemInfo);

	public void onFailed(SimpleDownloadInfo<?> downloadItemInfo, int errorCode,
			String errorMsg);
}
