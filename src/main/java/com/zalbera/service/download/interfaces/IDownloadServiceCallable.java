/*
 * Progress and result events for one download, each carrying the item's info; DownloadServiceImpl
 * itself calls only onDownloadError, passing null as the item when its arguments were missing.
 */
package com.zalbera.service.download.interfaces;

import com.zalbera.service.download.entity.DownloadItemInfo;

public interface IDownloadServiceCallable {
	// 开始下载的回调，已经获取到下载文件的总长度。
	public void onTotalLengthReceived(DownloadItemInfo downloadItemInfo);

	// 下载成功回调。该回调并未校验文件的完整性。
	public void onDownloadSuccess(DownloadItemInfo downloadItemInfo);

	// 下载超时、或者下载文件过程中服务器内部出错以及文件并不存在其他原因下的回调。
	public void onDownloadError(DownloadItemInfo downloadItemInfo, int errorCode,
			String errorMsg);

	// 下载状态变化的回调。
	public void onDownloadStatusChanged(
			DownloadItemInfo downloadItemInfo);

	// 当前文件下载的百分比，以及当前下载的长度。
	public void onCurrentSizeChanged(DownloadItemInfo downloadItemInfo, double downloadPercent,
			long currentLength);

	public abstract void onDownloadPause(DownloadItemInfo downloadItemInfo);

}
