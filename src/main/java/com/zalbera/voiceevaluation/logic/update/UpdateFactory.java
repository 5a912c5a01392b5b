/*
 * Gives code outside the update package an IUpdateManager from SingletonFactory. The check and the
 * download must use the same manager object, because the check stores the download info in its
 * fields.
 */
package com.zalbera.voiceevaluation.logic.update;

import com.zalbera.service.base.SingletonFactory;

/**
 * update包外去获取Update操作类接口时使用该类
 */

public final class UpdateFactory {
    
    /**
     * 获取更新下载操作类.
     * @return 更新下载操作类
     */
    public static IUpdateManager getUpdateManager() {
        return SingletonFactory.getInstance(UpdateManager.class);
    }
    
}
