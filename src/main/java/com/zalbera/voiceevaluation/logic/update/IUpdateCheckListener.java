/*
 * Callback for the result of an update check. VersionCheckRequest passes true only after it has
 * stored the download info in the manager.
 */
package com.zalbera.voiceevaluation.logic.update;

import com.zalbera.aischool.service.entity.BaseResponse;

public interface IUpdateCheckListener<M extends BaseResponse<M>> {
    /**
     * 检查结束通知接口.
     * @param hasNewVersion 是否检测到升级包
     */
    void onCheckEnd(boolean hasNewVersion);
}
