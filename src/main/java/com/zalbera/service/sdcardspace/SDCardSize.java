package com.zalbera.service.sdcardspace;

/**
 * Mutable accumulator so the recursive directory walk can add into one shared total.
 */
public class SDCardSize {
	long totalSize;
	/**
	 * @return the totalSize
	 */
	public long getTotalSize() {
		return totalSize;
	}
	/**
	 * @param totalSize the totalSize to set
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}	
	
}
