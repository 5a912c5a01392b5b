package com.zalbera.voiceevaluation.logic.common.http;

import com.zalbera.voiceevaluation.logic.common.http.entity.UploadResult;

/**
 * http上传回调接口
 */
public interface IHttpUploadCallable
{
    /**
     * 上传成功时调用
     * @param data 响应信息实体
     */
    void onSuccess(UploadResult data);
    
    /**
     * 上传失败时调用
     * @param errorCode 错误码
     * @param errorMsg 错误描述
     * @param filePath  本地文件路径
     */

    void onFailed(int errorCode, String errorMsg, String filePath);
}
