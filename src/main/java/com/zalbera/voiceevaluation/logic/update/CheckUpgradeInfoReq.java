/*
 * Upgrade-check request that carries the app id and its current version number as strings;
 * toString prints both.
 */
package com.zalbera.voiceevaluation.logic.update;

import com.zalbera.service.entity.BaseEntity;

/**
 * 升级检查请求
 */
public class CheckUpgradeInfoReq extends BaseEntity<CheckUpgradeInfoReq> {

    private static final long serialVersionUID = 1L;

    private String appId;

    /**
     * The version is a String, so any comparison of versions is left to whoever reads it.
     */
    private String versionNo;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    @Override
    public String toString() {
        return "CheckUpgradeInfoReq [appId=" + appId + ", versionNo=" + versionNo + "]";
    }
}
