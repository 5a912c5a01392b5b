/*
 * Asks the server whether a newer package exists. send() posts the app id and current version to
 * /ClientApi/getUpgradeInfo and turns the CheckUpgradeInfoRsp into a yes or no for the listener. A
 * yes is given only after version, path and size are stored through setDownLoadInfo, so
 * downloadUpdateFile can use them.
 */
package com.zalbera.voiceevaluation.logic.update;

import com.zalbera.service.log.Logger;
import com.zalbera.voiceevaluation.logic.common.http.AischoolHttpUtil;
import com.zalbera.voiceevaluation.logic.common.http.ISimpleJsonCallable;
import com.zalbera.voiceevaluation.ui.app.AppConstants;

/**
 * 移动端升级请求接口
 * 
 */
public class VersionCheckRequest {
    private final IUpdateManager manager;

    private final IUpdateCheckListener listener;
    
    /**
     * Current version sent to the server; it is null when the version name lookup failed.
     */
    private String versionNo = null;

    /**
     * 构造函数.
     * @param versionNo 当前版本号
     * @param manager 升级管理器对象
     * @param listener 检查版本监听器
     */
    public VersionCheckRequest(String versionNo, IUpdateManager manager, IUpdateCheckListener listener) {
        this.manager = manager;
        this.listener = listener;
        this.versionNo = versionNo;
    }

    /**
     * 发送请求.
     */
    public void send() {
        CheckUpgradeInfoReq req = new CheckUpgradeInfoReq();
        req.setAppId(AppConstants.APPLICATION_UPDATA_ID);
        req.setVersionNo(versionNo);
        Logger.i("updata", "发起接口请求 CheckUpgradeInfoReq：" + req.toString(), false);
        AischoolHttpUtil.callInterface(req, "/ClientApi/getUpgradeInfo", CheckUpgradeInfoRsp.class,
                new ISimpleJsonCallable<CheckUpgradeInfoRsp>() {

                    @Override
                    public void onSuccess(CheckUpgradeInfoRsp result) {
                        Logger.i("updata", "接口成功 CheckUpgradeInfoRsp：" + result, false);
                        try {
                            // A null reply counts as no new version.
                            if (result == null) {
                                if (listener != null) {
                                    listener.onCheckEnd(false);
                                }
                                return;
                            }
                            String versionName = result.getVersionNo();
                            String path = result.getPackagePath();
                            // The size stays 0 for null or empty text. For example, "" gives 0 and
                            // no update, while "2048" gives 2048.
                            long size = 0;
                            if (null != result.getPackageSize() && !"".equals(result.getPackageSize())) {
                                size = Long.valueOf(result.getPackageSize());
                            }
                            // Nothing is reported when the listener or the manager is null.
                            // Otherwise version, path and a non-zero size must all be present for
                            // a true result.
                            if (listener != null) {
                                if (manager != null) {
                                    if (versionName == null || path == null || size == 0) {
                                        listener.onCheckEnd(false);
                                    } else {
                                        manager.setDownLoadInfo(path, versionName, size);
                                        listener.onCheckEnd(true);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any exception counts as no new version. An example is the
                            // NumberFormatException from a size such as "12MB".
                            if (listener != null) {
                                listener.onCheckEnd(false);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        // A failed call is reported as no new version, and errorCode is not
                        // examined.
                        Logger.i("updata", "接口失败 errorMsg：" + errorMsg, false);
                        if (listener != null) {
                            listener.onCheckEnd(false);
                        }
                    }

                });
    }
}
