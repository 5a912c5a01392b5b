/*
 * Describes one download: its status and its total and current byte counts, added to the url and
 * file path held by SimpleDownloadInfo.
 */
package com.zalbera.service.download.entity;

/**
 * 下载项：状态和长度。相等只看本地路径，下载服务按路径在列表中查找。
 */
public class DownloadItemInfo extends SimpleDownloadInfo<DownloadItemInfo> {

	private static final long serialVersionUID = 1L;

	private DownloadStatus status;

	/**
	 * Both lengths start at 0 until they are set.
	 */
	private long totalLength;

	private long currentLength;

	public DownloadItemInfo() {
	}

	public DownloadItemInfo(String url, String filePath) {
		super(url, filePath);
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public long getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadItemInfo)) {
			return false;
		}
		String filePath = ((DownloadItemInfo) o).getFilePath();
		// Items with the same path are equal even when their url, status or lengths differ. Two
		// items with null paths are also equal.
		return getFilePath() == null ? filePath == null : getFilePath().equals(filePath);
	}

	@Override
	public int hashCode() {
		// Hashes only the path, matching equals, so a HashSet or HashMap treats items with the
		// same path as one key.
		return getFilePath() == null ? 0 : getFilePath().hashCode();
	}

	@Override
	public String toString() {
		return "DownloadItemInfo [url=" + getUrl() + ", filePath=" + getFilePath() + ", status=" + status
				+ ", totalLength=" + totalLength + ", currentLength=" + currentLength + "]";
	}
}
