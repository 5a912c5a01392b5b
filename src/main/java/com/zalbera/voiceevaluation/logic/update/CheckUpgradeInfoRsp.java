/*
 * Carries the server's reply to the upgrade check. VersionCheckRequest reads it field by field and
 * logs it through toString.
 */
package com.zalbera.voiceevaluation.logic.update;

import com.zalbera.aischool.service.entity.BaseResponse;

/**
 * The type argument is the class itself, which satisfies the BaseResponse<M> bound that
 * IUpdateCheckListener declares.
 */
public class CheckUpgradeInfoRsp extends BaseResponse<CheckUpgradeInfoRsp>{
    private static final long serialVersionUID = 1L;
    /**
     * 升级包的版本号
     */
    private String versionNo = null;
    /**
     * 包路径
     */
    private String packagePath = null;
    
    private String relativePath;
    /**
     * 大小
     */
    private String packageSize = null;
 
    public String getRelativePath() {
        return relativePath;
    }
    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }
    /**
     * A null version makes the check end with no new version.
     */
    public String getVersionNo() {
        return versionNo;
    }
    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }
    /**
     * The package path becomes the source that UpdateManager later hands to the download manager.
     */
    public String getPackagePath() {
        return packagePath;
    }
    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }
    /**
     * The size is kept as text. The check request treats null or empty as 0, which it reports as
     * no new version. Non-numeric text makes Long.valueOf throw, which is also reported as no new
     * version.
     */
    public String getPackageSize() {
        return packageSize;
    }
    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "CheckUpgradeInfoRsp{" +
                "versionNo='" + versionNo + '\'' +
                ", packagePath='" + packagePath + '\'' +
                ", relativePath='" + relativePath + '\'' +
                ", packageSize='" + packageSize + '\'' +
                '}';
    }
}
