/*
 * Receives the outcome of a pause request; onSuccess also fires when nothing is listed for that
 * path.
 */
package com.zalbera.service.download.interfaces;

import com.zalbera.service.download.entity.SimpleDownloadInfo;

public interface IPauseCallable {
	public void onSuccess(SimpleDownloadInfo<?>  downloadItemInfo);


	public void onFailed(SimpleDownloadInfo<?>  downloadItemInfo, int errorCode,
			String errorMsg);
}
