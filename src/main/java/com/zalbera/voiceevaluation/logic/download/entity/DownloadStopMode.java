package com.zalbera.voiceevaluation.logic.download.entity;

/**
 * 
 * ClassName:DownloadStopMode<br/>
 * <br/>
 * 下载暂停的方式。<br/>
 * 
 */
public enum DownloadStopMode {
	
	auto(0),
	hand(1);
	
	private Integer value;

	/**
	 * creates a new instance of DownloadStopMode.
	 *
	 * @param value
	 */
	DownloadStopMode(Integer value) {
		this.value = value;
	}

	/**
	 * @return Returns the value.
	 */
	public Integer getValue() {
		return value;
	}

	/**
	 * @param value The value to set.
	 */
	public void setValue(Integer value) {
		// The value lives on a shared enum constant, so changing it here changes every use of that
		// constant and also what getInstance matches.
		this.value = value;
	}
	
	/**
	 * Returns the constant whose value equals the given int and falls back to auto when nothing
	 * matches, so an unknown stored value reads as auto rather than null.
	 */
	public static DownloadStopMode getInstance(int value){
		for (DownloadStopMode downloadStopMode : DownloadStopMode.values()) {
			// The Integer is unboxed before the compare, so this tests numeric equality and not
			// reference identity.
			if(downloadStopMode.getValue() == value){
				return downloadStopMode;
			}
		}
		return auto;
	}

}
