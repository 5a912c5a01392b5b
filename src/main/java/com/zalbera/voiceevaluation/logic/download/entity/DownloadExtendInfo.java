package com.zalbera.voiceevaluation.logic.download.entity;

/**
 * 
 * ClassName:DownloadExtendInfo<br/>
 * <br/>
 * 下载信息扩展类<br/>
 * 
 */
public class DownloadExtendInfo {
	
	/**
	 * Holds the base download record that the speed and percent below are reported against.
	 */
	private DownloadInfo downloadInfo;
	
	private long downloadSpeed;
	
	/**
	 * Stored exactly as the caller passes it; nothing here limits it to a 0 to 1 or 0 to 100
	 * range.
	 */
	private double downloadpercent;

	public DownloadExtendInfo() {
		super();
	}

	/**
	 * creates a new instance of DownloadExtendInfo.
	 *
	 * @param downloadInfo
	 * @param downloadSpeed
	 * @param downloadpercent
	 */
	public DownloadExtendInfo(DownloadInfo downloadInfo,
			long downloadSpeed, double downloadpercent) {
		super();
		this.downloadInfo = downloadInfo;
		this.downloadSpeed = downloadSpeed;
		this.downloadpercent = downloadpercent;
	}


	/**
	 * 
	 * getDownloadInfo:(返回downloadInfo 属性). <br/>
	 * 
	 * @return 返回downloadInfo 属性
	 */
	public DownloadInfo getDownloadInfo() {
		return downloadInfo;
	}

	/**
	 * 
	 * setDownloadInfo:(设置 downloadInfo 属性). <br/>
	 * 
	 * @param downloadInfo
	 *            设置 downloadInfo 属性
	 */
	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
	}

	/**
	 * 
	 * getDownloadSpeed:(返回downloadSpeed 属性). <br/>
	 * 
	 * @return 返回downloadSpeed 属性
	 */
	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	/**
	 * 
	 * setDownloadSpeed:(设置 downloadSpeed 属性). <br/>
	 * 
	 * @param downloadSpeed
	 *            设置 downloadSpeed 属性
	 */
	public void setDownloadSpeed(long downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}
	

	/**
	 * @return downloadpercent
	 */
	public double getDownloadpercent() {
		return downloadpercent;
	}

	/**
	 * @param downloadpercent 设置 downloadpercent 属性
	 */
	public void setDownloadpercent(double downloadpercent) {
		this.downloadpercent = downloadpercent;
	}

}
