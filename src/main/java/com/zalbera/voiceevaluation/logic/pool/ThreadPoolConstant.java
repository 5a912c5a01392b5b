/*
 * Holds shared thread-pool defaults and the integer codes that choose a pool type. KEEP_ALIVE_TIME
 * works out to 5 * 1000 = 5000 ms. UpdateManager passes TYPE_UPDATE_DOWNLOAD as text, so 0x06
 * reaches the download manager as "6".
 */
package com.zalbera.voiceevaluation.logic.pool;

public final class ThreadPoolConstant {
    
    /**
     * 默认工作队列大小
     */
    public static final Integer DEFAULT_WORK_QUEUE_SIZE = 100;
    
    /**
     * 默认空闲线程保活时间
     * 单位毫秒
     */
    public static final long KEEP_ALIVE_TIME = 5 * 1000;
    /**
     * 视频下载线程池
     */
    public static final int TYPE_VEDIO_DOWNLOAD = 0x00;
    /**
     * 附件下载线程池
     */
    public static final int TYPE_ATTACH_DOWNLOAD = 0x03;
    /**
     * 图片下载线程池
     */
    public static final int TYPE_PIC_DOWNLOAD = 0x04;
    /**
     * 升级下载线程池
     */
    public static final int TYPE_UPDATE_DOWNLOAD = 0x06;
    /**
     * 网络请求线程池
     */ 
    public static final int TYPE_REQUEST = 0x08;
    /**
     * 工作线程池
     */
    public static final int TYPE_WORK_THREAD = 0x0A;
   
}
