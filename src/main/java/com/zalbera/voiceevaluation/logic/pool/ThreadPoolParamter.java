/*
 * One constant per pool type, pairing a ThreadPoolConstant type code with core and maximum thread
 * counts. Keep-alive time and queue size come from shared ThreadPoolConstant values for every
 * type.
 */
package com.zalbera.voiceevaluation.logic.pool;

/**
 * 各类型线程池的参数，类型见ThreadPoolConstant
 */
public enum ThreadPoolParamter {

	vedioDownload(ThreadPoolConstant.TYPE_VEDIO_DOWNLOAD, 2, 3),
	attachDownload(ThreadPoolConstant.TYPE_ATTACH_DOWNLOAD, 2, 3),
	picDownload(ThreadPoolConstant.TYPE_PIC_DOWNLOAD, 3, 5),
	/**
	 * With 1 core and 1 maximum thread, a pool built from these numbers runs at most one update
	 * download at a time.
	 */
	updateDownload(ThreadPoolConstant.TYPE_UPDATE_DOWNLOAD, 1, 1),
	request(ThreadPoolConstant.TYPE_REQUEST, 5, 10),
	workThread(ThreadPoolConstant.TYPE_WORK_THREAD, 3, 5);

	private final int type;
	private final int corePoolSize;
	private final int maximumPoolSize;

	private ThreadPoolParamter(int type, int corePoolSize, int maximumPoolSize) {
		this.type = type;
		this.corePoolSize = corePoolSize;
		this.maximumPoolSize = maximumPoolSize;
	}

	/** 未知类型使用工作线程池的参数 */
	public static ThreadPoolParamter getInstance(int type) {
		for (ThreadPoolParamter p : values()) {
			if (p.type == type) {
				return p;
			}
		}
		// A code that matches no constant gets workThread, with its 3 core and 5 maximum threads.
		return workThread;
	}

	public int getCorePoolSize() {
		return corePoolSize;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	public long getKeepAliveTime() {
		return ThreadPoolConstant.KEEP_ALIVE_TIME;
	}

	public int getPoolQueueSize() {
		return ThreadPoolConstant.DEFAULT_WORK_QUEUE_SIZE;
	}

	public boolean isAllowCoreThreadTimeOut() {
		return true;
	}
}
